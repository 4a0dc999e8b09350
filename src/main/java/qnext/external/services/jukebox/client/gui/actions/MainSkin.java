/*
 * Holds the skin names the jukebox client uses: component keys, icon names, menu item keys,
 * command names, and state property names and values. Instance keys are built in field
 * initializers from getPrefix() or getMenuItemKey(), which Java runs only after the MenuSkin
 * constructor has finished, while static constants are bare names. ActionDispatcher compares
 * incoming commands with the command constants. MainPanel looks up components with the instance
 * keys and writes state with the bare property keys and value constants. getInstance hands out one
 * lazily created shared object, yet the protected constructor still lets MainPanel create its own.
 */
package qnext.external.services.jukebox.client.gui.actions;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.skin.MenuSkin;
import qnext.external.services.jukebox.common.JukeboxService;

public class MainSkin extends MenuSkin {

    @Override
    protected ServiceConstants getSkinProvider() {
        return JukeboxService.getInstance();
    }

    /**
     * Component keys: each is the prefix followed by a dotted path, and MainPanel.onInitialized
     * reads them through findComponent2. Because they are instance fields, each MainSkin computes
     * them from its own getPrefix() result.
     */
    public final String categoryTreeKey = getPrefix() + "Jukebox.Client.TreePanel.Tree.CategoryTree";
	public final String songTableKey = getPrefix() + "Jukebox.Client.SongTablePanel.Table.Songs";
	public final String seekSliderKey = getPrefix() + "Jukebox.Client.Controls1.Slider.SeekBar";
	public final String volumeSliderKey = getPrefix() + "Jukebox.Client.VolumePanel.Slider.Volume";
	public final String timeLabelKey = getPrefix() + "Jukebox.Client.StatusPanel.Label.Time";
	public final String statusLabelKey = getPrefix() + "Jukebox.Client.StatusPanel.Label.Status";
	public final String statusPanelKey = getPrefix() + "Jukebox.Client.StatusPanel.Label.StatusProgressPanel";
	public final String soundToggleKey = getPrefix() + "Jukebox.Client.VolumePanel.ToggleIcon.SoundOnOff";
	public final String songCountKey = getPrefix() + "Jukebox.Client.Category.Label.SongCount";

	// Resource keys for the column widths
	public static final String columnWidth0 = "ColumnWidth0";
	public static final String columnWidth1 = "ColumnWidth1";
	public static final String columnWidth2 = "ColumnWidth2";
	public static final String columnWidth3 = "ColumnWidth3";
	public static final String columnWidth4 = "ColumnWidth4";

	// Focus attribute name
	public static final String focusName = "focus";

    // Icon names
	public static final String albumIconName = "Jukebox.TreeIcon.Album";
	public static final String artistIconName = "Jukebox.TreeIcon.Artist";
	public static final String genreIconName = "Jukebox.TreeIcon.Genre";
	public static final String nowPlayingIconName = "Jukebox.TreeIcon.PlayingNow";
	public static final String playlistsIconName = "Jukebox.TreeIcon.Playlists";
	public static final String oggIconName = "Jukebox.FileIcon.Ogg";
	public static final String mp3IconName = "Jukebox.FileIcon.Mp3";
	public static final String multipleIconName = "Jukebox.FileIcon.Multiple";
	public static final String songIconName = "Jukebox.Song";

    // Menu item action keys
    public final String playSongAction = getMenuItemKey() + "PlaySong";
    /**
     * Menu keys are getMenuItemKey() plus a fixed suffix, so each one follows whatever key the
     * MenuSkin base returns for this instance.
     */
    public final String playSelectedAction = getMenuItemKey() + "PlaySelected";
    public final String playingNowAction = getMenuItemKey() + "PlayingNow";
    public final String playlistNewAction = getMenuItemKey() + "PlaylistNew";
    public final String playlistSaveNewAction = getMenuItemKey() + "PlaylistSaveNew";
    public final String playlistRenameAction = getMenuItemKey() + "PlaylistRename";
    public final String playlistDeleteAction = getMenuItemKey() + "PlaylistDelete";
    public final String removeFromPlaylistAction = getMenuItemKey() + "RemoveFromPlaylist";
    public final String removeFromNowPlayingAction = getMenuItemKey() + "RemoveFromNowPlaying";
    public final String playlistAddToAction = getMenuItemKey() + "PlaylistAddTo";
    public final String artistViewAction = getMenuItemKey() + "ArtistView";
    public final String albumViewAction = getMenuItemKey() + "AlbumView";
    public final String genreViewAction = getMenuItemKey() + "GenreView";
    public final String propertiesAction = getMenuItemKey() + "Properties";
    public final String dotsNowPlayingAction = getMenuItemKey() + "DotsNowPlaying";
    public final String dotsNewPlaylistAction = getMenuItemKey() + "DotsNewPlaylist";
    public final String dotsExistingPlaylistAction = getMenuItemKey() + "DotsExistingPlaylist";
    public final String playlistItemAction = getMenuItemKey() + "PlaylistItem";
    public final String clearSearchResultsAction = getMenuItemKey() + "ClearSearchResults";
    // Items of the track menu
    public final String menuPlay = getMenuItemKey() + "Play";
    public final String menuInsert = getMenuItemKey() + "Insert";
    public final String menuClear = getMenuItemKey() + "Clear";
    public final String menuReplace = getMenuItemKey() + "Replace";
    public final String menuEditName = getMenuItemKey() + "EditName";
    public final String menuDelete = getMenuItemKey() + "Delete";
    public final String menuPlaylists = getMenuItemKey() + "Playlists";
    public final String menuNewPlaylist = getMenuItemKey() + "NewPlaylist";

    // Command names handled by the action dispatcher
	public static final String downloadMusicCommand = "DownloadMusic";
	/**
	 * ActionDispatcher.handleAction compares these names with equals against the first part of a
	 * skin command, so the text must match exactly, including case.
	 */
	public static final String playPauseCommand = "PlayPause";
	public static final String stopCommand = "Stop";
	public static final String previousCommand = "Previous";
	public static final String nextCommand = "Next";
	public static final String qualityLowCommand = "QualityLow";
	public static final String qualityMediumCommand = "QualityMedium";
	public static final String qualityHighCommand = "QualityHigh";
	public static final String qualityBestCommand = "QualityBest";
	public static final String newPlaylistCommand = "NewPlaylist";
	public static final String renamePlaylistCommand = "RenamePlaylist";
	public static final String deletePlaylistCommand = "DeletePlaylist";
	public static final String addToDotsCommand = "AddToDots";
	public static final String playCommand = "Play";
	public static final String removeSongsCommand = "RemoveSongs";
	
	public static final String soundOnCommand = "SoundOn";
    public static final String soundOffCommand = "SoundOff";
    public static final String soundToggleCommand = "SoundToggle";

	public static final String shuffleOnCommand = "ShuffleOn";
	public static final String shuffleOffCommand = "ShuffleOff";
	public static final String repeatOnCommand = "RepeatOn";
	public static final String repeatOffCommand = "RepeatOff";
	public static final String decreaseVolumeCommand = "DecreaseVolume";
	public static final String increaseVolumeCommand = "IncreaseVolume";
	public static final String showPropertiesCommand = "ShowProperties";
	public static final String rewindCommand = "Rewind";
	public static final String fastForwardCommand = "FastForward";
	
	// State property names
	public static final String qualityKey = "Quality";
	/**
	 * These bare keys are the names MainPanel passes to setProperty. The prefixed property fields
	 * further down hold full keys, and one of them is used where a complete key is needed, as in
	 * setPlaylistExists.
	 */
	public static final String playerStateKey = "PlayerState";
	public static final String playbackStateKey = "PlaybackState";
	public static final String seekStateKey = "SeekState";
	public static final String tableSelectionExistsKey = "TableSelectionExists";
	public static final String songExistsKey = "SongExists";
	public static final String treeSelectionKey = "TreeSelection";
	/**
	 * MainPanel writes ReducedQualityEnabled for QualityLevel.LOW and BestQualityEnabled for
	 * QualityLevel.BEST; there is no such key for MEDIUM or HIGH.
	 */
	public static final String reducedQualityEnabledKey = "ReducedQualityEnabled";
	public static final String bestQualityEnabledKey = "BestQualityEnabled";
	public static final String statusBarProgressKey = "StatusBarProgress";
	public static final String activeComponentKey = "ActiveComponent";
	public static final String nextSongExistsKey = "NextSongExists";
	public static final String previousSongExistsKey = "PreviousSongExists";

	// Prefixed state property keys
	public final String qualityProperty = getPrefix() + "Quality";
	public final String playbackStateProperty = getPrefix() + "PlaybackState";
	/**
	 * updatePlaybackState writes these values under PlaybackState for the started, stopped and
	 * paused player states.
	 */
	public static final String startedValue = "Started";
	public static final String stoppedValue = "Stopped";
	public static final String pausedValue = "Paused";
	
	public final String playerStateProperty = getPrefix() + "PlayerState";
	/**
	 * These are values for the PlayerState property. updatePlayerState takes its string from the
	 * caller and stores it unchanged.
	 */
	public static final String unloadedValue = "Unloaded";
	public static final String loadedValue = "Loaded";

	// Determines which tree item is active
	public final String treeSelectionProperty = getPrefix() + "TreeSelection";
	
	/**
	 * Tree selection values. None is the fallback for any category type that
	 * MainPanel.updateTreeSelection does not match.
	 */
	public static final String noneValue = "None";
	public static final String albumIValue = "AlbumI";
	public static final String albumCValue = "AlbumC";
	public static final String artistIValue = "ArtistI";
	public static final String artistCValue = "ArtistC";
	public static final String genreIValue = "GenreI";
	public static final String genreCValue = "GenreC";
	public static final String playlistIValue = "PlaylistI";
	public static final String playlistCValue = "PlaylistC";
	public static final String nowPlayingValue = "NowPlaying";
	public static final String searchResultsValue = "SearchResults";

	// Whether the song table has a selection
	public final String tableSelectionExistsProperty = getPrefix() + "TableSelectionExists";

	// Whether a playlist exists
    public final String playlistExistsProperty = getPrefix() + "PlaylistExists";

    // Which component is active
	public final String activeComponentProperty = getPrefix() + "ActiveComponent";

	/**
	 * MainPanel writes these under ActiveComponent: Tree for a JTree and Table for a JTable.
	 */
	public static final String treeValue = "Tree";
    public static final String tableValue = "Table";

    // Seek position: start, middle or end
    public final String seekPosProperty = getPrefix() + "SeekPos";
    /**
     * MainPanel.updateSeekState stores its argument unchanged under the bare SeekState key, and
     * these three strings are the values its documentation lists.
     */
    public static final String startValue = "Start";
    public static final String middleValue = "Middle";
    public static final String endValue = "End";

    public final String statusBarProgressProperty = getPrefix() + "StatusBarProgress";

    // Enable states of the quality and download options
    public final String qualityLowEnableProperty = getPrefix() + "QualityLowEnable";
    public final String qualityMediumEnableProperty = getPrefix() + "QualityMediumEnable";
    public final String qualityHighEnableProperty = getPrefix() + "QualityHighEnable";
    public final String qualityBestEnableProperty = getPrefix() + "QualityBestEnable";
    public final String downloadMusicEnableProperty = getPrefix() + "DownloadMusicEnable";

	/**
	 * Backing field for getInstance; it stays null until the first call.
	 */
	private static MainSkin instance;

	/**
	 * Returns the shared instance, creating it on first use.
	 * @return the singleton instance.
	 */
	public static synchronized MainSkin getInstance() {
		// Because the method is synchronized on the class, the null check and the creation happen
		// together, so concurrent first calls still create only one shared instance.
		if (null == instance) {
			instance = new MainSkin();
		}

		return instance;
	}

    protected MainSkin() {
		// Passes 2 to the MenuSkin constructor. The constructor is protected, so subclasses and
		// classes in this package, such as MainPanel, can still create separate instances.
		super(2);
	}
}
