/*
 * Binds the jukebox main window's skin components and pushes player and selection state into the
 * skin. createState supplies a MainSkin. After the base initialization, onInitialized looks up the
 * tree, table, sliders, labels and status panel by their skin keys, wraps both sliders' UIs, adds
 * a progress bar to the status panel and loads the icons; until then the getters return null. Most
 * update and set methods write one named property through setProperty and call refreshSkin only
 * when it returns true, so the skin's enable and display states follow the player.
 * updatePlaybackState moves its own work onto the Swing event dispatch thread.
 */
package qnext.external.services.jukebox.client.gui.actions;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceToggleIcon;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinSliderUI;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.ColoredProgressBar;
import qnext.external.services.common.gui.skin.MenuSkin;
import qnext.external.services.common.gui.skin.SkinStateBase;
import qnext.external.services.common.gui.skin.SliderUIDelegate;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.client.data.PlaybackState;
import qnext.external.services.jukebox.common.media2.CategoryType;
import qnext.external.services.jukebox.common.media2.QualityLevel;

public class MainPanel extends SkinStateBase {
    /**
     * Component references filled in by onInitialized from the keys in MainSkin; they stay null
     * until that call.
     */
    private InstanceTree categoryTree;
    private InstanceTable songTable;
    private InstanceSlider seekSlider;
    private InstanceSlider volumeSlider;
    private InstanceLabel statusLabel;
    private InstancePanel statusPanel;
    private ColoredProgressBar progressBar;
    private InstanceLabel songCountLabel;
    private InstanceLabel timeLabel;

    private ImageIcon albumIcon;
    private ImageIcon artistIcon;
    private ImageIcon genreIcon;
    private ImageIcon nowPlayingIcon;
    private ImageIcon playlistsIcon;
    private ImageIcon searchIcon;
    private ImageIcon oggIcon;
    private ImageIcon mp3Icon;
    private ImageIcon multipleIcon;
    private ImageIcon songIcon;

    private InstanceToggleIcon soundToggle;

    /**
     * The same object that createState returned, kept with its concrete MainSkin type so its
     * instance keys can be read.
     */
    private MainSkin config;

    /**
     * Gate checked by warnIfDisabled; it starts false and nothing in this class assigns it.
     */
    private boolean featureAvailable = false;

    @Override
    protected MenuSkin createState() {
        // A new MainSkin is built for each panel here, separate from the one that
        // MainSkin.getInstance shares.
        return new MainSkin();
    }

    @Override
    protected void onInitialized() {
        // The base initialization runs before any lookup, and the cast on the next line assumes
        // state holds the MainSkin that createState returned.
        super.onInitialized();
        config = (MainSkin)state;

        categoryTree = (InstanceTree)findComponent2(config.categoryTreeKey);
        songTable = (InstanceTable)findComponent2(config.songTableKey);

        // Wrap the seek slider's UI in a delegate
        seekSlider = (InstanceSlider)findComponent2(config.seekSliderKey);
        // The current UI is read before setUI replaces it, so the delegate wraps the skin's own
        // slider UI. The double cast through Object forces the conversion to SkinSliderUI, and any
        // other UI class makes it throw ClassCastException.
        SkinSliderUI delegateUI = (SkinSliderUI)(Object)seekSlider.getUI();
        SliderUIDelegate extraDelegateUI = new SliderUIDelegate(seekSlider, delegateUI);
        seekSlider.setUI(extraDelegateUI);

        // Same for the volume slider
        volumeSlider = (InstanceSlider)findComponent2(config.volumeSliderKey);
        // The local variables are reused here; the seek slider keeps the delegate already
        // installed on it.
        delegateUI = (SkinSliderUI)(Object)volumeSlider.getUI();
        extraDelegateUI = new SliderUIDelegate(volumeSlider, delegateUI);
        volumeSlider.setUI(extraDelegateUI);

        // Sound toggle icon
        soundToggle = (InstanceToggleIcon)findComponent2(config.soundToggleKey);

        timeLabel = (InstanceLabel)findComponent2(config.timeLabelKey);
        statusLabel = (InstanceLabel) findComponent2(config.statusLabelKey);
        songCountLabel = (InstanceLabel) findComponent2(config.songCountKey);

        statusPanel = (InstancePanel)findComponent2(config.statusPanelKey);
        // The progress bar is created here rather than found in the skin. It takes its progress
        // colour from the friend attributes' foreground and uses the label font, and the X_AXIS
        // BoxLayout places it horizontally inside the status panel.
        progressBar = new ColoredProgressBar(getSkinApi());
        progressBar.setStringPainted(true);
        progressBar.setProgressColor(getFriendAttributes().getForeground());
        progressBar.setFont(getLabelFont());
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
        statusPanel.add(progressBar);

        albumIcon = Skin.findImage(config.albumIconName);
        artistIcon = Skin.findImage(config.artistIconName);
        genreIcon = Skin.findImage(config.genreIconName);
        nowPlayingIcon = Skin.findImage(config.nowPlayingIconName);
        playlistsIcon = Skin.findImage(config.playlistsIconName);
        // The search icon is looked up by a fixed menu image name instead of a MainSkin constant.
        searchIcon = Skin.findImage("Menu.Main.Tools.Search");
        oggIcon = Skin.findImage(config.oggIconName);
        mp3Icon = Skin.findImage(config.mp3IconName);
        multipleIcon = Skin.findImage(config.multipleIconName);
        songIcon = Skin.findImage(config.songIconName);
    }

    public InstanceTree getCategoryTree() {
        return categoryTree;
    }

    public InstanceTable getSongTable() {
        return songTable;
    }

    public InstanceSlider getSeekSlider() {
        return seekSlider;
    }

    public InstanceSlider getVolumeSlider() {
        return volumeSlider;
    }

    public InstanceLabel getTimeLabel() {
        return timeLabel;
    }

    public InstanceLabel getStatusLabel() {
        return statusLabel;
    }

    public InstanceLabel getSongCountLabel() {
        return songCountLabel;
    }

    public ColoredProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageIcon getAlbumIcon() {
        return albumIcon;
    }

    public ImageIcon getArtistIcon() {
        return artistIcon;
    }

    public ImageIcon getGenreIcon() {
        return genreIcon;
    }

    public ImageIcon getNowPlayingIcon() {
        return nowPlayingIcon;
    }

    public ImageIcon getPlaylistsIcon() {
        return playlistsIcon;
    }

    public ImageIcon getSearchIcon() {
        return searchIcon;
    }

    public ImageIcon getOggIcon() {
        return oggIcon;
    }

    public ImageIcon getMp3Icon() {
        return mp3Icon;
    }

    public ImageIcon getMultipleIcon() {
        return multipleIcon;
    }

    public ImageIcon getSongIcon() {
        return songIcon;
    }

    public InstanceToggleIcon getSoundToggle() {
        return soundToggle;
    }

    public void updateQuality(QualityLevel value) {
        // The value written is the level's label. Unlike the other updaters, this one refreshes
        // the skin whatever setProperty returns.
        setProperty(MainSkin.qualityKey, value.getLabel());
        refreshSkin();
    }

    /**
     * Update the skin state that indicates the current playback state (started, stopped, or paused)
     * @param playbackState the playback state of the player (started, stopped, paused)
     */
    public void updatePlaybackState(final PlaybackState playbackState) {
        // Ensure that we're on the event dispatch thread
        if (false == SwingUtilities.isEventDispatchThread()) {
            // Off the event dispatch thread the call re-posts itself with invokeLater and returns.
            // The posted run re-enters this method on that thread, where the check passes.
            // Exceptions raised while posting or during the later run are only printed.
            try {
                SwingUtilities.invokeLater(new Runnable() { public void run() {
                    try {
                        updatePlaybackState(playbackState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return;
        }

        // We are on the event dispatch thread, update the property
        String value = null;
        // A state other than the three known ones, including null, leaves value null, and that
        // null is what gets passed to setProperty.
        if (PlaybackState.started == playbackState) value = MainSkin.startedValue;
        else if (PlaybackState.stopped == playbackState) value = MainSkin.stoppedValue;
        else if (PlaybackState.paused == playbackState) value = MainSkin.pausedValue;

        // refreshSkin runs only when setProperty returns true, so a false result skips the redraw.
        if (true == setProperty(MainSkin.playbackStateKey, value)) {
            refreshSkin();
        }
    }

    /**
     * Update the skin state that indicates the current player state (loaded or unloaded)
     * @param value the player state string (loaded or unloaded)
     */
    public void updatePlayerState(String value) {
        if (true == setProperty(MainSkin.playerStateKey, value)) {
            refreshSkin();
        }
    }

    /**
     * Update the skin state that indicates the current seek position.
     * @param value the seek position state string (start, middle, or end)
     */
	public void updateSeekState(String value) {
	    if (true == setProperty(MainSkin.seekStateKey, value)) {
	        refreshSkin();
	    }
	}

	/**
	 * Update the skin state that indicates which tree item is selected. This is part of the skin state that produces different button enable states.
	 * @param type the current tree node selection's type, from the category type list in 'CategoryType'
	 */
	public void updateTreeSelection(CategoryType type) {
	    String selectedItem = null;

        if (CategoryType.ALBUM == type) {
            selectedItem = MainSkin.albumIValue;
        }
        else if (CategoryType.LIST_ALBUM == type) {
            selectedItem = MainSkin.albumCValue;
        }
        else if (CategoryType.ARTIST == type) {
            selectedItem = MainSkin.artistIValue;
        }
        else if (CategoryType.LIST_ARTIST == type) {
            selectedItem = MainSkin.artistCValue;
        }
        else if (CategoryType.GENRE == type) {
            selectedItem = MainSkin.genreIValue;
        }
        else if (CategoryType.LIST_GENRE == type) {
            selectedItem = MainSkin.genreCValue;
        }
        else if (CategoryType.PLAYLIST_ICON == type) {
            selectedItem = MainSkin.playlistIValue;
        }
        else if (CategoryType.LIST_PLAYLIST== type) {
            selectedItem = MainSkin.playlistCValue;
        }
        else if (CategoryType.NOW_PLAYING == type) {
            selectedItem = MainSkin.nowPlayingValue;
        }
        else if (CategoryType.SEARCH_RESULTS == type) {
            selectedItem = MainSkin.searchResultsValue;
        }
        else {
            selectedItem = MainSkin.noneValue;
        }

        if (true == setProperty(MainSkin.treeSelectionKey, String.valueOf(selectedItem))) {
            refreshSkin();
        }
	}

	/**
	 *
	 * @param selectionExists true if the song table selection exists, false otherwise
	 */
	public void setTableSelectionExists(boolean selectionExists) {
	    // The boolean is stored as the string "true" or "false"; the three song-existence setters
	    // below follow the same pattern.
	    if (true == setProperty(MainSkin.tableSelectionExistsKey, String.valueOf(selectionExists))) {
	        refreshSkin();
	    }
	}

    /**
     *
     * @param songExists true if we currently have a song in the player, false otherwise
     */
    public void setSongExists(boolean songExists) {
        if (true == setProperty(MainSkin.songExistsKey, String.valueOf(songExists))) {
            refreshSkin();
        }
    }

    /**
     *
     * @param nextSongExists true if we currently have a next song in the player, false otherwise
     */
    public void setNextSongExists(boolean nextSongExists) {
        if (true == setProperty(MainSkin.nextSongExistsKey, String.valueOf(nextSongExists))) {
            refreshSkin();
        }
    }

    /**
     *
     * @param previousSongExists true if we currently have a previous song in the player, false otherwise
     */
    public void setPreviousSongExists(boolean previousSongExists) {
        if (true == setProperty(MainSkin.previousSongExistsKey, String.valueOf(previousSongExists))) {
            refreshSkin();
        }
    }

	/**
	 *
	 * @param isPlaylist true if a playlist exists, false otherwise
	 */
	public void setPlaylistExists(boolean isPlaylist) {
	    // This bypasses setProperty and refreshSkin. It sends a key=value action straight to the
	    // skin for this frame, built from the prefixed property name, e.g. the prefixed
	    // PlaylistExists key followed by "=true".
	    getSkinApi().getSkin().performStateAction(getSkinFrame(), config.playlistExistsProperty + "=" + isPlaylist);
	}

	public void updateActiveComponent(JComponent component) {
	    String activeName = null;

	    // A JTree maps to Tree and a JTable to Table. Any other component, or null, leaves
	    // activeName null, and that null is passed to setProperty.
	    if (component instanceof JTree) {
	        activeName = MainSkin.treeValue;
	    }
	    else if (component instanceof JTable) {
	        activeName = MainSkin.tableValue;
	    }

        if (true == setProperty(MainSkin.activeComponentKey, activeName)) {
            refreshSkin();
        }
	}

	public void setStatusBarProgress(boolean display) {
	    if (true == setProperty(MainSkin.statusBarProgressKey, String.valueOf(display))) {
	        refreshSkin();
	    }
	}

    public void updateQualityEnabled(QualityLevel level, boolean enabled) {
        // Only LOW and BEST have enable keys. For MEDIUM or HIGH, key stays null and is passed as
        // null. This method never calls refreshSkin, so it does not redraw the new value itself.
        String key = null;
        if (QualityLevel.LOW == level) {
            key = MainSkin.reducedQualityEnabledKey;
        }
        else if (QualityLevel.BEST == level) {
            key = MainSkin.bestQualityEnabledKey;
        }
        setProperty(key, String.valueOf(enabled));
    }

    /**
     * Logs that this feature is disabled.
     */
    public void warnIfDisabled(boolean maintainConfigFile) {
        // Both checks log the same INFO message and return. Because featureAvailable starts false
        // and this class never changes it, the first branch is the one taken.
        if (false == featureAvailable) {
            DebugLog.log("This feature is disabled!", DebugLog.ErrorLevel.INFO, true);
            return;
        }

        if (maintainConfigFile) {
            DebugLog.log("This feature is disabled!", DebugLog.ErrorLevel.INFO, true);
            return;
        }
    }

}
