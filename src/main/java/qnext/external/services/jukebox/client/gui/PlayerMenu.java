package qnext.external.services.jukebox.client.gui;

import com.zalrelix.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.MenuController;
import qnext.external.services.jukebox.client.component.SearchResultsManager;
import qnext.external.services.jukebox.client.gui.actions.JukeboxActions;
import qnext.external.services.jukebox.client.gui.actions.MainSkin;
import qnext.external.services.jukebox.common.media2.CategoryType;

/** Controller for the player menu.
 * Subclasses a generic menu controller */
public class PlayerMenu extends MenuController
{
    /**
     * Order matters: bit n of the getMenuState result pairs with menuKeys[n], as the inline
     * comments show (FLAG_256 is index 8, artistViewAction). Inserting or moving an entry shifts
     * every flag.
     */
    private static final String[] menuKeys = { //contents of the menu
            MainSkin.getInstance().playSongAction,
            MainSkin.getInstance().playSelectedAction,
            MainSkin.getInstance().playingNowAction,
            MainSkin.getInstance().playlistSaveNewAction,
            MainSkin.getInstance().playlistRenameAction,
            MainSkin.getInstance().playlistDeleteAction,
            MainSkin.getInstance().removeFromPlaylistAction,
            MainSkin.getInstance().removeFromNowPlayingAction,
            MainSkin.getInstance().artistViewAction,
            MainSkin.getInstance().albumViewAction,
            MainSkin.getInstance().genreViewAction,
            MainSkin.getInstance().playlistAddToAction,
            MainSkin.getInstance().propertiesAction
    };

    /**
     * There is one bit per menu position. FLAG_2048 is bit 11 (playlistAddToAction) and FLAG_4096
     * is bit 12 (propertiesAction).
     */
    private static final int FLAG_1    = 1;    //bits of the menu state returned by getMenuState
    private static final int FLAG_2    = 2;
    private static final int FLAG_4    = 4;
    private static final int FLAG_8    = 8;
    private static final int FLAG_16   = 16;
    private static final int FLAG_32   = 32;
    private static final int FLAG_64   = 64;
    private static final int FLAG_128  = 128;
    private static final int FLAG_256  = 256;
    private static final int FLAG_512  = 512;
    private static final int FLAG_1024 = 1024;
    private static final int FLAG_2048 = 2048;
    private static final int FLAG_4096 = 4096;

    private MenuActionListener actionListener;
    private SearchResultsManager playlist;
    private KJBClientGui gui;
    private MainSkin labels;

    public PlayerMenu(KJBClientGui gui)  {
        super(gui.getSkinApi(), false);
        this.gui = gui;
        labels = MainSkin.getInstance();
    }

    /** Sets a playlist, used by the submenu for playlists */
    public void setPlaylist(SearchResultsManager playlist) {
        this.playlist = playlist;
        super.addAll();
    }

    //main menu

    @Override
    protected int getSize() {
        return menuKeys.length;
    }

    @Override
    protected String getId(int id) {
        return menuKeys[id];
    }

    @Override
    protected boolean hasSubmenu(String s) {
        // Reference comparison: s must be the very String held by the MainSkin field. This holds
        // when ids come from menuKeys and getInstance returns the same skin.
        if (labels.playlistAddToAction == s)
            return true;
        else
            return false;
    }

    @Override
    protected MenuController getSubmenu(String s) {
        if (labels.playlistAddToAction == s) {    //submenu for playlists
            // A new submenu is built on each call and carries the playlist from setPlaylist, which
            // is null if setPlaylist was never called.
            PlaylistMenu playlistMenu = new PlaylistMenu(gui);
            playlistMenu.setPlaylist(playlist);
            return playlistMenu;
        }

        return null;
    }

    @Override
    protected int getMenuState(String s) {
        // MAX_VALUE has bits 0 to 30 set, covering all 13 positions.
        if (labels.playlistAddToAction == s) {
            //no matter what is selected - we still need to determine
            //how many playlists we have...so enable everything always
            return Integer.MAX_VALUE;

        } else if (gui.getTable().getRowCount() == 0) { //nothing to apply menu to
            // An empty table disables every item before the category is looked at.
            return 0;
        }

        CategoryType tuid = gui.getSelectedTuid();

        boolean nowPlayingClicked = (CategoryType.NOW_PLAYING == tuid);
        boolean playlistsClicked = (CategoryType.PLAYLIST_ICON == tuid);
        boolean albumClicked = (CategoryType.ALBUM == tuid);
        boolean artistClicked = (CategoryType.ARTIST == tuid);
        boolean genreClicked = (CategoryType.GENRE == tuid);
        boolean searchClicked = (CategoryType.SEARCH_RESULTS == tuid);


        // Stays 0 for LIST_PLAYLIST and for any category not listed below.
        int menuFlags = 0;

        //alter menu based on what is clicked
        if (nowPlayingClicked) {
            // Now playing enables play song, save new, remove from now playing, the three views,
            // add to and properties. The sum is 8073.
            menuFlags =  FLAG_1 + FLAG_8 + FLAG_128 + FLAG_256 + FLAG_512 + FLAG_1024 + FLAG_2048 + FLAG_4096;
        }
        else if (searchClicked) {
            // Search results enable the three play items, save new, the views, add to and
            // properties. The sum is 7951.
            menuFlags =  FLAG_1 + FLAG_2 + FLAG_4 + FLAG_8 + FLAG_256 + FLAG_512 + FLAG_1024 + FLAG_2048 + FLAG_4096;
        }
        else if (CategoryType.LIST_PLAYLIST == tuid) {
            //nothing
        }
        else if (playlistsClicked) {
            // Playlists add rename, delete and remove from playlist, but drop save new and remove
            // from now playing.
            menuFlags = FLAG_1 + FLAG_2 + FLAG_4 + FLAG_16 + FLAG_32 + FLAG_64 + FLAG_256+ FLAG_512 + FLAG_1024 + FLAG_2048 + FLAG_4096;
        }
        else if (albumClicked || artistClicked || genreClicked) {
            // Album, artist and genre nodes get no views and no remove items.
            menuFlags = FLAG_1 + FLAG_2 + FLAG_4 + FLAG_8 + FLAG_2048 + FLAG_4096;
        }
        //determine whether to turn off some extras - is the playlist empty?

        if (0 != (menuFlags & FLAG_2048)) {//check playlists available to add to
            // Requires setPlaylist to have been called. With no playlists at all, add to is
            // disabled.
            if (0 == playlist.getItemCount())
                menuFlags -= FLAG_2048;
            else {
                // Returns the same category as tuid, which was read above.
                CategoryType cur = gui.getSelectedTuid();
                if (null != cur && CategoryType.PLAYLIST_ICON == cur) {
                    if (1 == playlist.getItemCount()) //only default playlist
                        menuFlags -= FLAG_2048;
                }
            }
        }

        //if there is no selection turn off some menu items

        java.util.List selected = gui.getSelectedItems();
        // True for zero selected items as well as for two or more.
        boolean multipleSelect = (selected.size() != 1);
        boolean noSelection = (selected.size() < 1);


        if (multipleSelect) {
            //the views need exactly one selected item
            if (playlistsClicked || searchClicked || nowPlayingClicked) {
                // All three categories set these bits above, so each subtraction only clears a set
                // bit.
                menuFlags -= FLAG_256;  //view artist
                menuFlags -= FLAG_512;  //view album
                menuFlags -= FLAG_1024; //view genre
            }
        }

        if (noSelection) {
            menuFlags &= ~FLAG_4096;  //properties where nothing is selected
        }

        //if playlists is clicked we shouldn't offer remove from playlist when there
        //is no selection
        if(noSelection && playlistsClicked) {
            // FLAG_64 is set only in the playlists branch, and playlistsClicked guarantees that
            // branch ran.
            menuFlags -= FLAG_64; //remove from playlist
        }

        //if now playing is clicked with no selection we shouldn't offer remove from now playing
        if (noSelection && nowPlayingClicked) {
            // The now playing branch sets FLAG_128, so this clears exactly that bit.
            menuFlags -= FLAG_128; //remove from nowPlaying
        }


        return menuFlags;
    }

    @Override
    protected ActionListener getActionListener(int id) {
        // One listener is created lazily and shared by every item. The id is ignored, and dispatch
        // goes by action command.
        if (null == actionListener)
            actionListener = new MenuActionListener();

        return actionListener;
    }

    @Override
    protected boolean isSubmenu(String s) {
        // Uses equals, unlike the reference checks in hasSubmenu and the listener.
        if (s.equals(labels.playlistSaveNewAction)
                || s.equals(labels.playlistDeleteAction)
                || s.equals(labels.genreViewAction)
                || s.equals(labels.playlistAddToAction)
                || s.equals(labels.removeFromNowPlayingAction)) {
            return true;
        }
        else {
            return false;
        }
    }

    /** This little class receives events, takes the action command,
     * then redirects everything to the jukebox actions */
    private class MenuActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Precondition: events come from InstanceMenuItem sources; any other source throws
            // ClassCastException.
            InstanceMenuItem source = (InstanceMenuItem)e.getSource();
            String command = source.getActionCommand();
            JukeboxActions act = (JukeboxActions)gui.getMainPanel().
                    getComponentInfo();

            // Commands are matched by reference against MainSkin fields. Remove from playlist and
            // remove from now playing both call removeFromNowPlaying. playlistAddToAction and
            // unknown commands do nothing here.
            if (labels.playlistRenameAction == command)
                act.renameSelected();
            else if (labels.playlistDeleteAction == command)
                act.deleteSelected();
            else if(labels.removeFromPlaylistAction == command || labels.removeFromNowPlayingAction == command)
                act.removeFromNowPlaying();
            else if (labels.playlistSaveNewAction == command)
                act.queueSelectedOrNode();
            else if (labels.playingNowAction == command)
                act.appendSelectionOrNode();
            else if (labels.playSongAction == command)
                act.playSelectedItem();
            else if (labels.playSelectedAction == command)
                act.playSelection();
            else if (labels.artistViewAction == command)
                act.searchArtist();
            else if (labels.albumViewAction == command)
                act.searchAlbum();
            else if (labels.genreViewAction == command)
                act.searchGenre();
            else if (labels.propertiesAction == command)
                act.showProperties();
        }
    }
}
