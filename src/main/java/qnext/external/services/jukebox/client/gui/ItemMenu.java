package qnext.external.services.jukebox.client.gui;

import com.zalrelix.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;

import qnext.external.services.common.gui.skin.MenuController;
import qnext.external.services.jukebox.client.component.SearchResultsManager;
import qnext.external.services.jukebox.client.gui.actions.JukeboxActions;
import qnext.external.services.jukebox.client.gui.actions.MainSkin;
import qnext.external.services.jukebox.common.media2.CategoryType;

/** Controller for the menu of actions on the selected items, to add them to now
 * playing, to a new playlist or to an existing playlist */
public class ItemMenu extends MenuController {
    /**
     * Bit n of the state pairs with menuKeys[n]: FLAG_1 is now playing, FLAG_2 is new playlist and
     * FLAG_4 is existing playlist. Reordering shifts them.
     */
    private static final String[] menuKeys = { //contents of the menu
            MainSkin.getInstance().dotsNowPlayingAction,
            MainSkin.getInstance().dotsNewPlaylistAction,
            MainSkin.getInstance().dotsExistingPlaylistAction
    };

    private static final int FLAG_1 = 1;  //used for internal - menu flags that may be set in getMenuState
    private static final int FLAG_2 = 2;
    private static final int FLAG_4 = 4;

    private ItemActionListener actionListener;
    private SearchResultsManager playlist;
    private KJBClientGui gui;
    private MainSkin labels;

    public ItemMenu(KJBClientGui gui) {
        super(gui.getSkinApi(), false);
        this.gui = gui;
        labels = MainSkin.getInstance();
    }

    /** Sets a playlist, used by the submenu for playlists */
    public void setPlaylist(SearchResultsManager playlist) {
        this.playlist = playlist;
        super.addAll();
    }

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
        // Reference comparison: s must be the very String held by the MainSkin field, as menuKeys
        // supplies.
        if (labels.dotsExistingPlaylistAction == s) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected MenuController getSubmenu(String s) {
        if (labels.dotsExistingPlaylistAction == s) {
            // Built anew on each call, carrying the playlist from setPlaylist.
            PlaylistMenu playlistMenu = new PlaylistMenu(gui);
            playlistMenu.setPlaylist(playlist);

            return playlistMenu;
        }
        return null;
    }

    @Override
    protected int getMenuState(String s) {
        // Every bit is set, so the existing-playlist submenu stays enabled whatever has focus.
        if (labels.dotsExistingPlaylistAction == s) {
            //the submenu of playlists is always enabled
            return Integer.MAX_VALUE;
        }

        // Stays 0 when neither a tree nor a table has focus, disabling every item.
        int menuFlags = 0;

        //pretty simple - if a table or a tree have focus, update the menu flags based on
        //this and return it
        JComponent focused = gui.getFocusedComponent();
        if (focused instanceof JTree) {
            menuFlags = getTreeFlags();
        }
        else if (focused instanceof JTable) {
            menuFlags = getTableFlags();
        }

        //determine whether to turn off some extras - is the playlist empty?
        if (0 != (menuFlags & FLAG_4)) {//check playlists available to add to
            // Requires setPlaylist to have been called. With no playlists at all, the
            // existing-playlist item is disabled.
            if (0 == playlist.getItemCount())
                menuFlags -= FLAG_4;
            else {
                CategoryType cur = gui.getSelectedTuid();
                if (null != cur && CategoryType.PLAYLIST_ICON == cur) {
                    if (1 == playlist.getItemCount()) //only default playlist
                        menuFlags -= FLAG_4;
                }
            }
        }


        return menuFlags;
    }

    /** Return context specific menu flags for the tree */
    private int getTreeFlags() {
        //enable the menu items based on the selected category
        CategoryType context = gui.getSelectedTuid();

        int flags = 0;

        if (CategoryType.NOW_PLAYING == context) {
            // Now playing offers only a new playlist from its items.
            flags = FLAG_2;
        }
        else if (CategoryType.SEARCH_RESULTS == context) {
            flags = FLAG_1 + FLAG_2 + FLAG_4;
        }
        else if (CategoryType.LIST_PLAYLIST == context) { //no interaction
        }
        else if (CategoryType.PLAYLIST_ICON == context) {
            // A playlists node offers only adding to now playing.
            flags = FLAG_1;
        }
        else if (CategoryType.ALBUM == context || CategoryType.ARTIST == context
                 || CategoryType.GENRE == context) {
            flags = FLAG_1 + FLAG_2 + FLAG_4;
        }

        return flags;
    }

    /** Return the menu flags for the table */
    private int getTableFlags() {
        // The table always enables all three items; the playlist count check can still clear
        // FLAG_4.
        return FLAG_1 + FLAG_2 + FLAG_4;
    }

    @Override
    protected ActionListener getActionListener(int id) {
        // One lazily built listener serves all items, and the id is ignored.
        if (null == actionListener)
            actionListener = new ItemActionListener();

        return actionListener;
    }

    @Override
    protected boolean isSubmenu(String s) {
        // Uses equals, unlike the reference checks elsewhere in this class.
        if (s.equals(labels.dotsNewPlaylistAction) || s.equals(labels.dotsNowPlayingAction)) {
            return true;
        }
        else {
            return false;
        }
    }

    /** This little class receives events, takes the action command,
     * then redirects everything to the jukebox actions */
    private class ItemActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Precondition: the source is an InstanceMenuItem; any other source throws
            // ClassCastException.
            InstanceMenuItem source = (InstanceMenuItem)e.getSource();
            String command = source.getActionCommand();
            JukeboxActions act = (JukeboxActions)gui.getMainPanel().
                    getComponentInfo();

            // The existing-playlist command has no branch and does nothing here.
            if (labels.dotsNowPlayingAction == command)
                act.appendSelectionOrNode();
            else if (labels.dotsNewPlaylistAction == command)
                act.queueSelectedOrNode();
        }
    }
}
