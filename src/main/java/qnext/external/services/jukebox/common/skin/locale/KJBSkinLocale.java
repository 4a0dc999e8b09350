/*
 * Registers a fixed list of string resource keys with the inherited skin-locale registry and keeps
 * the handle returned for each key in a public static Integer constant. Every constant comes from
 * `registerString` with a shared counter that advances by one per field, so the fields take the
 * keys in array order as the class initializes. `titleOf` then maps three of those handles to
 * hard-coded English titles. Other code reads the constants as lookup handles.
 */
package qnext.external.services.jukebox.common.skin.locale;

import qnext.external.services.common.gui.skin.SkinLocale;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.LogStreams;

public class KJBSkinLocale extends SkinLocale
{
	/**
	 * Order here is the contract: the n-th key is registered by the n-th `registerString` field
	 * below. A key inserted or removed here needs a field inserted or removed at the same
	 * position, or every later constant shifts onto a neighbouring key. The array and the field
	 * list each have 55 entries.
	 */
	private static final String[] resourceKeys =
	{
		"IDS_JB_CLIENT_NAME",
		"IDS_JB_SERVICE_NAME",
		"IDS_JB_CONFIGURATION_NAME",
		"IDS_TXT_PLJBCLNT_MNU_PLAYLIST_MORE",
		"IDS_JB_CFG_PROP_TEXT_ERROR",
		"IDS_JB_CFG_FSEL_TEXT_ERROR",
		"IDS_JB_CFG_FSEL_TEXT_MEDIA_SCAN_RESULT",
		"IDS_JB_CFG_FSEL_TITLE_TABLE_SHARED_FOLDERS",
		"IDS_LABEL_JB_CFG_PROGRESS_START",
		"IDS_LABEL_JB_CFG_PROGRESS_ESTIMATING",
		"IDS_LABEL_JB_CFG_PROGRESS_ESTIMATED",
		"IDS_LABEL_JB_CFG_PROGRESS_PROCESSING",
		"IDS_LABEL_JB_CFG_PROGRESS_END",
		"IDS_LABEL_JB_CFG_PROGRESS_CANCELLED",
		"IDS_LABEL_JB_CFG_PROGRESS_ERROR",
		"IDS_JB_CFG_SCANRESULT_TITLE_ROOT",
		"IDS_JB_CFG_SCANRESULT_TITLE_RESULT",
		"IDS_JB_CFG_SCANRESULT_TITLE_LIBRARY",
		"IDS_JB_CFG_SCANRESULT_TITLE_SCANNED",
		"IDS_JB_CFG_SCANRESULT_TITLE_FOUND",
		"IDS_JB_CFG_SCANRESULT_TITLE_UPDATED",
		"IDS_JB_CFG_SCANRESULT_TITLE_ERRORS",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_ITEMS",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_FILES",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_FOLDERS",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_SONGS",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_ARTISTS",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_ALBUMS",
		"IDS_JB_CFG_SCANRESULT_EXPLANATORY_GENRES",
		"IDS_TOT_PLJBCLNT_SLIDER_POSITION_TIME",
		"IDS_JB_CLNT_STATUS_RECEIVING",
		"IDS_JB_CLNT_STATUS_BUFFERING",
		"IDS_JB_CLNT_STATUS_PLAYING",
		"IDS_JB_CLNT_STATUS_PAUSED",
		"IDS_JB_CLNT_STATUS_SONG_COUNT",
		"IDS_JB_CLNT_STATUS_SONG_COUNT_SINGULAR",
		"IDS_JB_CLNT_STATUS_SONG_TIME",
		"IDS_JB_CLNT_TOTAL_SONGS",
		"IDS_JB_CLNT_CATEGORY_NOW_PLAYING",
		"IDS_JB_CLNT_CATEGORY_PLAYLISTS",
		"IDS_JB_CLNT_CATEGORY_NEW_PLAYLIST",
		"IDS_JB_CLNT_ERROR_NO_LINE",
		"IDS_JB_CLNT_ERROR_UNSUPPORT_FILE",
		"IDS_JB_CLNT_ERROR_NO_RESPONSE",
		"IDS_JB_CLNT_ERROR_DURING_PLAYBACK",
		"IDS_JB_CLNT_ERROR_SERVER_CONFIG",
		"IDS_JB_CLNT_COLUMN_TITLE",
		"IDS_JB_CLNT_COLUMN_ARTIST",
		"IDS_JB_CLNT_COLUMN_ALBUM",
		"IDS_JB_CLNT_COLUMN_GENRE",
		"IDS_JB_CLNT_COLUMN_LENGTH",
		"IDS_JB_CLNT_COLUMN_MODIFIED",
		"IDS_JB_CLNT_COLUMN_FILESIZE",
		"IDS_JB_CLNT_SONGS_SELECTED",
		"IDS_JB_CLNT_VARIOUS_VALUES",
	};

	// index of the next key in resourceKeys to register
	static int keyIndex = 0;

	/**
	 * Static fields initialize top to bottom, so `keyIndex` (declared above) starts at 0 and the
	 * post-increment passes the current value before adding one. `clientNameId` registers index 0
	 * (`IDS_JB_CLIENT_NAME`) and leaves `keyIndex` at 1. `serviceNameId` then takes 1 and
	 * `configurationNameId` takes 2.
	 */
	public static final Integer clientNameId =	registerString(resourceKeys, keyIndex++);
	public static final Integer serviceNameId =	registerString(resourceKeys, keyIndex++);
	public static final Integer configurationNameId = 	registerString(resourceKeys, keyIndex++);

	/**
	 * This group covers indices 3 to 14, from the playlist "more" entry through the progress error
	 * label. The column layout does not affect which key a field gets; only its textual position
	 * does.
	 */
	public static final Integer	playlistMoreId 				= registerString(resourceKeys, keyIndex++);
	public static final Integer	propTextErrorId 			= registerString(resourceKeys, keyIndex++);
	public static final Integer	fselTextErrorId 			= registerString(resourceKeys, keyIndex++);
	public static final Integer	fselMediaScanResultId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	fselSharedFoldersTitleId 	= registerString(resourceKeys, keyIndex++);
	public static final Integer	progressStartId 			= registerString(resourceKeys, keyIndex++);
	public static final Integer	progressEstimatingId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	progressEstimatedId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	progressProcessingId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	progressEndId 				= registerString(resourceKeys, keyIndex++);
	public static final Integer	progressCancelledId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	progressErrorId 			= registerString(resourceKeys, keyIndex++);

	/**
	 * The scan-result titles and explanatory words take indices 15 to 28, matching the
	 * `SCANRESULT` keys in the same order.
	 */
	public static final Integer	scanTitleRootId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanTitleResultId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanTitleLibraryId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanTitleScannedId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanTitleFoundId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanTitleUpdatedId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanTitleErrorsId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanExplItemsId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanExplFilesId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanExplFoldersId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanExplSongsId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanExplArtistsId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanExplAlbumsId			= registerString(resourceKeys, keyIndex++);
	public static final Integer	scanExplGenresId			= registerString(resourceKeys, keyIndex++);

	/**
	 * The slider, status, category and error strings take indices 29 to 45.
	 */
	public static final Integer sliderPositionTimeId	= registerString(resourceKeys, keyIndex++);
	public static final Integer	statusReceivingId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	statusBufferingId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	statusPlayingId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	statusPausedId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	statusSongCountId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	statusSongCountSingularId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	statusSongTimeId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	totalSongsId 			= registerString(resourceKeys, keyIndex++);
	public static final Integer	categoryNowPlayingId 	= registerString(resourceKeys, keyIndex++);
	public static final Integer	categoryPlaylistsId		= registerString(resourceKeys, keyIndex++);
	public static final Integer	categoryNewPlaylistId 	= registerString(resourceKeys, keyIndex++);
	public static final Integer	errorNoLineId 			= registerString(resourceKeys, keyIndex++);
	public static final Integer	errorUnsupportedFileId 	= registerString(resourceKeys, keyIndex++);
	public static final Integer	errorNoResponseId 		= registerString(resourceKeys, keyIndex++);
	public static final Integer	errorDuringPlaybackId 	= registerString(resourceKeys, keyIndex++);
	public static final Integer	errorServerConfigId 	= registerString(resourceKeys, keyIndex++);
	/**
	 * The column headers take indices 46 to 52.
	 */
	public static final Integer columnTitleId = registerString(resourceKeys, keyIndex++);
	public static final Integer columnArtistId = registerString(resourceKeys, keyIndex++);
	public static final Integer columnAlbumId = registerString(resourceKeys, keyIndex++);
	public static final Integer columnGenreId = registerString(resourceKeys, keyIndex++);
	public static final Integer columnLengthId = registerString(resourceKeys, keyIndex++);
	public static final Integer columnModifiedId = registerString(resourceKeys, keyIndex++);
	public static final Integer columnFileSizeId = registerString(resourceKeys, keyIndex++);
	public static final Integer songsSelectedId = registerString(resourceKeys, keyIndex++);
	/**
	 * This is the last registration and uses index 54, so `keyIndex` is 55 once the class has
	 * initialized. A new key appended to the array needs a new field after this line.
	 */
	public static final Integer variousValuesId = registerString(resourceKeys, keyIndex++);
		
	/**
	 * This block runs after all the registrations above because static initializers run in textual
	 * order, so the logged count includes this class's strings.
	 */
	static
	{
		if (traceEnabled) DebugLog.printToNamedStreamDefault(LogStreams.mainStream, "KJBSkinLocale loaded, resourceStrings - " + resourceStrings.size());
	}

	/**
	 * This array is initialized after the static block above. It is read only inside `titleOf`,
	 * which can run only once class initialization is complete. The positions line up with the
	 * client, service and configuration handles.
	 */
	private final static String[] titles =
	{
		"Jukebox Client",
		"Jukebox",
		"Jukebox Properties",
	};

	/**
	 * Compares by `intValue()` rather than by reference, so any Integer equal to one of the first
	 * three handles matches, including a fresh instance. A null `titleKey` throws
	 * `NullPointerException` when it is unboxed.
	 */
	public static String titleOf(Integer titleKey)
	{
		if (titleKey.intValue() == clientNameId.intValue()) {return titles[0];}
		if (titleKey.intValue() == serviceNameId.intValue()) {return titles[1];}
		if (titleKey.intValue() == configurationNameId.intValue()) {return titles[2];}
		// Any other handle, including every handle registered after `configurationNameId`, gets
		// the empty string rather than a title.
		return "";
	}
}
