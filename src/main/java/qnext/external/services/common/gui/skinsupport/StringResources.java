/*
 * Maps symbolic string-table key names to small Integer IDs and looks up their localized text in a
 * skin. The static initializer may turn on tracing, then walks resourceKeys in array order through
 * registerKey. That method stores each name in resourceStrings under an ID picked by nextFreeId
 * and returns the ID into one of the public final Integer fields. Callers pass those fields to
 * getString, which turns the ID back into the name and asks the skin's string table through
 * findString. Any failure yields missingText. All state is static and is filled once, when the
 * class initializes.
 */
package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.Skin;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import qnext.external.services.base.LogContext;
import qnext.external.services.debug.Debug;
import qnext.services.api.SkinAPI;

/**
 * Skin resource manager.
 */
public class StringResources {

	/** trace property flag */
	protected static boolean traceEnabled = false;

	/** Skin resource ids list */
	private static String[] resourceKeys;

	/** Hashtable of [key / string] */
	protected static Hashtable resourceStrings;

	// initialize
	static {
		// Tracing is considered only when LogContext has an instance; otherwise traceEnabled stays
		// false and every trace branch below is skipped.
		if (null != LogContext.getInstance) {
			// The "LocalizationTrace" property decides tracing, with true passed to
			// getBooleanProperty as its second argument.
			traceEnabled =
					Debug.getBooleanProperty(
							"LocalizationTrace",
							true);
			// When tracing is on, trace output is also sent to a log file under ./services.
			if (traceEnabled) {
				Debug.addFileStream(LogContext.getInstance,
						"./services/KDbg_LocalizationTrace.log",
						0);
			}

		}

		// List of resources
		// the order MUST be EXACTLY as static resources order .
		resourceKeys =	new String[] {
				"IDS_PHOTO_SHARING",
				"IDS_WAIT_PREPROCESSING",
				"IDS_ASK_OVERWRITE",
				"IDS_OK",
				"IDS_CANCEL",
				"IDS_REMAINING",
				"IDS_ESTIMATING",
				"IDS_SECONDS",
				"IDS_MINUTES",
				"IDS_HOURS",
				"IDS_FILE_DLG_TITLE",
				"IDS_FILE_TABLE_COL_NAME",
				"IDS_FILE_TABLE_COL_ACTION",
				"IDS_FILE_TABLE_COL_SIZE",
				"IDS_FILE_TABLE_COL_TIME_REMAINING",
				"IDS_FILE_TABLE_COL_SPEED",
				"IDS_FILE_TABLE_COL_STATUS",
				"IDS_FILE_STATUS_NONE",
				"IDS_FILE_STATUS_SEND_REQUEST",
				"IDS_FILE_STATUS_RECEIVE_REQUEST",
				"IDS_FILE_STATUS_DECLINED",
				"IDS_FILE_STATUS_QUEUED",
				"IDS_FILE_STATUS_CONNECTING",
				"IDS_FILE_STATUS_FAILED",
				"IDS_FILE_STATUS_SUCCESS",
				"IDS_FILE_STATUS_PAUSED",
				"IDS_FILE_STATUS_CANCELLED",
				"IDS_FILE_STATUS_NEGOTIATING",
				"IDS_FILE_STATUS_RECONNECTING",
				"IDS_FILE_STATUS_UNKNOWN",
				"IDS_FILE_STATUS_REMOVING",
				"IDS_MSG_FILE",
				"IDS_MSG_ALREADY_EXIST",
				"IDS_MSG_CHOOSE_ANOTHER_NAME",
				"IDS_MSG_UNALLOWED_SYMBOLS",
				"IDS_MSG_DIRECTORY_NOT_EXIST",
				"IDS_MSG_CURRENT_LOCATION",
				"IDS_MSG_CHOOSE_FILE_NAME",
				"IDS_MSG_INVALID_FILE_NAME",
				"IDS_MSG_SHALL_OVERWRITE_QUESTION",
				"IDS_MSG_SURE_OVERWRITE_QUESTION",
				"IDS_DLG_TITLE_DISK_WRITE_ERROR",
				"IDS_DLG_TITLE_WARNING",
				"IDS_PROPERTIES",
				"IDS_ERROR",
				"IDS_UNKNOWN_ERROR",
				"IDS_ALL_FILES",
				"IDS_STOPPING",
				"IDS_DOWNLOADING",
				"IDS_DOWNLOADING_PHOTO",
				"IDS_OF",
				"IDS_FROM",
				"IDS_PLEASE_WAIT",
				"IDS_PREPARE_LATER",
				"IDS_MSG_YOU_MUST_TYPE_FILE_NAME",
				"IDS_NAME",
				"IDS_PATH",
				"IDS_DOWNLOAD",
				"IDS_UPLOAD",
				"IDS_MP_LABEL_TIME_TOTAL",
				"IDS_MP_LABEL_TIME_CURRENT",
				"IDS_MP_LABEL_FILE_NAME",
				"IDS_MSG_SAVE_IMAGE_DEST_FOLDER",
				"IDS_MSG_SAVE_IMAGE_DEST_FILE",
				"IDS_MSG_SRC_DEST_FILE_SAME",
				"IDS_MSG_NO_CONNECTION",
				"IDS_MESSAGE_CANNOT_LOAD_LIVE_PLUGIN",
				"IDS_MSG_ERR_VER_DIFF",
				"IDS_PROPERTIES_COLUMN_PROPERTY",
				"IDS_PROPERTIES_COLUMN_VALUE"
		};

		// Keys are the Integer IDs and values are the key names from resourceKeys. The table must
		// exist before the first registerKey call, which writes into it.
		resourceStrings = new Hashtable();
		// Get keys from resources
		int resourceKeysIndex = 0;
		// Each call consumes the next array slot, so the order of these assignments must follow
		// resourceKeys exactly. Swapping two lines would silently bind the fields to each other's
		// names. nextFreeId returns 0 for the empty table and the table size after that, so IDs
		// come out as 0, 1, 2 and equal the array index; for example, photoSharing gets ID 0 and
		// the name "IDS_PHOTO_SHARING".
		photoSharing = registerKey(resourceKeys, resourceKeysIndex++);
		waitPreprocessing = registerKey(resourceKeys, resourceKeysIndex++);
		askOverwrite = registerKey(resourceKeys, resourceKeysIndex++);

		// This call runs with index 3, so ok gets ID 3, which maps to "IDS_OK".
		ok = registerKey(resourceKeys, resourceKeysIndex++);
		cancel = registerKey(resourceKeys, resourceKeysIndex++);

		remaining = registerKey(resourceKeys, resourceKeysIndex++);
		estimating = registerKey(resourceKeys, resourceKeysIndex++);
		seconds = registerKey(resourceKeys, resourceKeysIndex++);
		minutes = registerKey(resourceKeys, resourceKeysIndex++);
		hours = registerKey(resourceKeys, resourceKeysIndex++);

		fileDlgTitle = registerKey(resourceKeys, resourceKeysIndex++);
		fileTableColName = registerKey(resourceKeys, resourceKeysIndex++);
		fileTableColAction = registerKey(resourceKeys, resourceKeysIndex++);
		fileTableColSize = registerKey(resourceKeys, resourceKeysIndex++);
		fileTableColTimeRemaining = registerKey(resourceKeys, resourceKeysIndex++);
		fileTableColSpeed = registerKey(resourceKeys, resourceKeysIndex++);
		fileTableColStatus = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusNone = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusSendRequest = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusReceiveRequest= registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusDeclined = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusQueued = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusConnecting = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusFailed = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusSuccess = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusPaused = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusCancelled = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusNegotiating = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusReconnecting = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusUnknown = registerKey(resourceKeys, resourceKeysIndex++);
		fileStatusRemoving = registerKey(resourceKeys, resourceKeysIndex++);
		msgFile = registerKey(resourceKeys, resourceKeysIndex++);
		msgAlreadyExist = registerKey(resourceKeys, resourceKeysIndex++);
		msgChooseAnotherName = registerKey(resourceKeys, resourceKeysIndex++);
		msgUnallowedSymbols = registerKey(resourceKeys, resourceKeysIndex++);
		msgDirectoryNotExist = registerKey(resourceKeys, resourceKeysIndex++);
		msgCurrentLocation = registerKey(resourceKeys, resourceKeysIndex++);
		msgChooseFileName = registerKey(resourceKeys, resourceKeysIndex++);
		msgInvalidFileName = registerKey(resourceKeys, resourceKeysIndex++);
		msgShallOverwriteQuestion = registerKey(resourceKeys, resourceKeysIndex++);
		msgSureOverwriteQuestion = registerKey(resourceKeys, resourceKeysIndex++);
		dlgTitleDiskWriteError = registerKey(resourceKeys, resourceKeysIndex++);
		dlgTitleWarning = registerKey(resourceKeys, resourceKeysIndex++);

		// The blank lines between groups carry no meaning; only the count of earlier calls sets
		// the index, so properties gets the slot of "IDS_PROPERTIES".
		properties = registerKey(resourceKeys, resourceKeysIndex++);
		error = registerKey(resourceKeys, resourceKeysIndex++);
		unknownError = registerKey(resourceKeys, resourceKeysIndex++);
		allFiles = registerKey(resourceKeys, resourceKeysIndex++);
		stopping = registerKey(resourceKeys, resourceKeysIndex++);
		downloading = registerKey(resourceKeys, resourceKeysIndex++);
		downloadingPhoto = registerKey(resourceKeys, resourceKeysIndex++);
		of = registerKey(resourceKeys, resourceKeysIndex++);
		from = registerKey(resourceKeys, resourceKeysIndex++);
		pleaseWait = registerKey(resourceKeys, resourceKeysIndex++);
		prepareLater = registerKey(resourceKeys, resourceKeysIndex++);

		msgYouMustTypeFileName = registerKey(resourceKeys, resourceKeysIndex++);
		name = registerKey(resourceKeys, resourceKeysIndex++);
		path = registerKey(resourceKeys, resourceKeysIndex++);

		download = registerKey(resourceKeys, resourceKeysIndex++);
		upload = registerKey(resourceKeys, resourceKeysIndex++);

		mpLabelTimeTotal = registerKey(resourceKeys, resourceKeysIndex++);
		mpLabelTimeCurrent = registerKey(resourceKeys, resourceKeysIndex++);
		mpLabelFileName = registerKey(resourceKeys, resourceKeysIndex++);

		msgSaveImageDestFolder = registerKey(resourceKeys, resourceKeysIndex++);
		msgSaveImageDestFile = registerKey(resourceKeys, resourceKeysIndex++);
		msgSrcDestFileSame = registerKey(resourceKeys, resourceKeysIndex++);
		msgNoConnection = registerKey(resourceKeys, resourceKeysIndex++);

		// A static initializer may assign a static final field that is declared further down,
		// because a forward reference on the left side of an assignment is allowed. Each such
		// field must be assigned exactly once in this block.
		messageCannotLoadLivePlugin =
				registerKey(resourceKeys, resourceKeysIndex++);
		msgErrVerDiff = registerKey(resourceKeys, resourceKeysIndex++);

		propertiesColumnProperty =
				registerKey(resourceKeys, resourceKeysIndex++);
		// This is the last registration. Adding a call without a matching array entry makes
		// keys[index] throw ArrayIndexOutOfBoundsException while the class initializes. An array
		// entry without a call here is never registered.
		propertiesColumnValue =
				registerKey(resourceKeys, resourceKeysIndex++);


		// The logged size equals the number of registerKey calls, since each call adds a distinct
		// ID.
		if (traceEnabled) {

			Debug.printTagged(
					LogContext.getInstance, "SkinLocaleCommon loaded, resourceStrings - " +
							resourceStrings.size());
		}

	}

	/**
	 * Returned in place of any text that cannot be found, so callers get "***" rather than null.
	 */
	public static final String missingText = "***";

	/**
	 * Returns skin resource string by its ID or missing
	 * text <code>"***"</code> if no skin resources or
	 * resource ID not found.
	 * @param skin Instance of the skin object
	 * @param resourceID resource ID to find.
	 * @return resource string or missing text <code>"***"</code>
	 */
	public final static String getString(Skin skin, Integer resourceID) {
		// Turns the numeric ID back into its key name. An ID that was never registered makes the
		// table return null, and that null is passed on as the name.
		return findString(skin, (String) resourceStrings.get(resourceID));
	}

	/**
	 * Returns skin resource string by its ID or missing
	 * text <code>"***"</code> if no skin resources or
	 * resource ID not found.
	 * @param skin Instance of the skin object
	 * @param resourceID resource ID to find.
	 * @return resource string or missing text <code>"***"</code>
	 */
	public final static String findString(Skin skin, String resourceID) {

		// check for invalid parameters
		if ( skin == null ) {
			// A null skin is logged at INFO level, and the method returns before any lookup.
			Debug.log(
					"Skin is null!",
					Debug.ErrorLevel.INFO, true);

			return missingText;
		}

		// find string
		String resourceString = skin.findStringTableEntry(resourceID);

		// handle result
		if ( resourceString == null ) {

			// A name with no entry is logged at INFO level and replaced by missingText, so this
			// method never returns null.
			Debug.log(
					"Cannot find the resource with ID \"" +
							resourceID +"\"",
							Debug.ErrorLevel.INFO, true);
			resourceString = missingText;

		} else {

			// Successful lookups are echoed only when tracing is on.
			if (traceEnabled) {
				Debug.printTagged(
						LogContext.getInstance,
						"ID \"" + resourceID +"\" = " + resourceString);
			}
		}

		return resourceString;
	}

	/**
	 * Returns skin resource string by its ID or missing
	 * text <code>"***"</code> if no skin resources or
	 * resource ID not found.
	 * @param skinAPI Instance of the SkinAPI object
	 * @param resourceID resource ID to find.
	 * @return resource string or missing text <code>"***"</code>
	 */
	public static String getString(SkinAPI skinAPI, Integer resourceID) {

		//  check for invalid parameters
		if ( skinAPI == null ) {
			// A null SkinAPI returns missingText at once, without the log message that findString
			// writes for a null skin.
			return missingText;
		}

		// The skin comes from getSkin, so a SkinAPI whose skin is null still ends in findString's
		// null-skin branch.
		return getString(skinAPI.getSkin(), resourceID);
	}

	/**
	 * Print skin resource strings for all IDs
	 * to trace .
	 */
	public static void traceAll(SkinAPI skinAPI) {

		// elements() enumerates the table's values, which are key names rather than IDs, despite
		// the variable being called id below. Hashtable order is unspecified, so the trace order
		// may differ from resourceKeys.
		Enumeration resElements = resourceStrings.elements();

		while (resElements.hasMoreElements()) {
			String id =
					(String) resElements.nextElement();

			// The lookup runs for every entry even when tracing is off; only the printing depends
			// on traceEnabled.
			String contents =
					skinAPI.getSkin().findStringTableEntry(id);

			if (traceEnabled) {

				Debug.printTagged(
						LogContext.getInstance, "ID \"" + id +"\" = " + contents);
			}
		}
	}

	// Resource strings ids..
	public static final Integer photoSharing;
	public static final Integer waitPreprocessing;
	public static final Integer askOverwrite;

	/**
	 * These IDs get no initializer here; the static block assigns each one, and the compiler
	 * requires exactly one assignment per final field.
	 */
	public static final Integer ok;
	public static final Integer cancel;

	public static final Integer remaining;
	public static final Integer estimating;
	public static final Integer seconds;
	public static final Integer minutes;
	public static final Integer hours;

	public static final Integer fileDlgTitle;
	public static final Integer fileTableColName;
	public static final Integer fileTableColAction;
	public static final Integer fileTableColSize;
	public static final Integer fileTableColTimeRemaining;
	public static final Integer fileTableColSpeed;
	public static final Integer fileTableColStatus;
	public static final Integer fileStatusNone;
	public static final Integer fileStatusSendRequest;
	public static final Integer fileStatusReceiveRequest;
	public static final Integer fileStatusDeclined;
	public static final Integer fileStatusQueued;
	public static final Integer fileStatusConnecting;
	public static final Integer fileStatusFailed;
	public static final Integer fileStatusSuccess;
	public static final Integer fileStatusPaused;
	public static final Integer fileStatusCancelled;
	public static final Integer fileStatusNegotiating;
	public static final Integer fileStatusReconnecting;
	public static final Integer fileStatusUnknown;
	public static final Integer fileStatusRemoving;
	public static final Integer msgFile;
	public static final Integer msgAlreadyExist;
	public static final Integer msgChooseAnotherName;
	public static final Integer msgUnallowedSymbols;
	public static final Integer msgDirectoryNotExist;
	public static final Integer msgCurrentLocation;
	public static final Integer msgChooseFileName;
	public static final Integer msgInvalidFileName;
	public static final Integer msgShallOverwriteQuestion;
	public static final Integer msgSureOverwriteQuestion;
	public static final Integer dlgTitleDiskWriteError;
	public static final Integer dlgTitleWarning;


	/**
	 * The order of these declarations need not match resourceKeys; only the order of the
	 * registerKey calls does.
	 */
	public static final Integer properties;
	public static final Integer error;
	public static final Integer unknownError;
	public static final Integer allFiles;
	public static final Integer stopping;
	public static final Integer downloading;
	public static final Integer downloadingPhoto;
	public static final Integer of;
	public static final Integer from;
	public static final Integer pleaseWait;
	public static final Integer prepareLater;
	public static final Integer msgYouMustTypeFileName;
	public static final Integer name;
	public static final Integer path;
	public static final Integer download;
	public static final Integer upload;
	public static final Integer mpLabelTimeTotal;
	public static final Integer mpLabelTimeCurrent;
	public static final Integer mpLabelFileName;
	public static final Integer msgSaveImageDestFolder;
	public static final Integer msgSaveImageDestFile;
	public static final Integer msgSrcDestFileSame;
	public static final Integer msgNoConnection;
	public static final Integer messageCannotLoadLivePlugin;
	public static final Integer msgErrVerDiff;

	public static final Integer propertiesColumnProperty;
	public static final Integer propertiesColumnValue;


	/**
	 * Converts key (string) to integer id.
	 * @param keys list of keys
	 * @param index index of the key in the list
	 * @return integer ID of resource key
	 */
	protected static Integer registerKey(String[] keys, int index) {
		// The ID is chosen before the put, so the search does not count the entry about to be
		// added.
		Integer id = nextFreeId();
		if (traceEnabled) {

			Debug.printTagged(
					LogContext.getInstance,
					"New hash value: \"" + keys[index] + "\", ID: " + id);
		}
		// Hashtable.put would replace an existing value under the same ID. When the table holds
		// only IDs produced by nextFreeId, the returned ID is never already present, so each call
		// adds a new entry.
		resourceStrings.put(id,  keys[index]);
		return id;
	}

	/**
	 * Finds next free ID in IDs list.
	 * @return next free ID in IDs list.
	 */
	protected static Integer nextFreeId() {
		// Gathers every ID in use and tracks the largest one.
		HashSet keys = new HashSet();
		// Starting at -1 means an empty table skips the gap search and falls through to size 0.
		int maxKey = -1;

		Enumeration resElements = resourceStrings.keys();

		while (resElements.hasMoreElements()) {

			Integer id = (Integer) resElements.nextElement();

			if  (maxKey < id.intValue()) {
				maxKey = id.intValue();
			}

			keys.add(id);
		}

		// Looks for the lowest unused ID below the maximum, so any hole is filled first. For
		// example, with IDs {0, 2}, maxKey is 2, i=1 is absent, and 1 is returned.
		for (int i = 0; i < maxKey; i++) {
			Integer newId = new Integer(i);
			if (!keys.contains(newId)) {
				return newId ;
			}
		}

		// With no gap, the IDs are exactly 0..maxKey, so the size is maxKey + 1, the next unused
		// ID. For example, {0, 1, 2} gives 3.
		return new Integer(resourceStrings.size());
	}
}
