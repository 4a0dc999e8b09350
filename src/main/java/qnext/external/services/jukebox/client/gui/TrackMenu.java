/*
 * Builds the track context menu from a fixed list of MainSkin keys and answers, for each key,
 * whether it has a submenu and which state flags it gets. The flags form a bit mask chosen from
 * the category selected in the GUI, with one bit removed when the search-results manager holds no
 * items. setPlaylist stores that manager before asking the base class to add all items, because
 * getMenuState and the Playlists submenu read it. One shared listener routes each chosen item to
 * the matching JukeboxActions method.
 */
package qnext.external.services.jukebox.client.gui;

import com.zalrelix.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.MenuController;
import qnext.external.services.jukebox.client.component.SearchResultsManager;
import qnext.external.services.jukebox.client.gui.actions.JukeboxActions;
import qnext.external.services.jukebox.client.gui.actions.MainSkin;
import qnext.external.services.jukebox.common.media2.CategoryType;

public class TrackMenu extends MenuController
{
    /**
     * Menu ids in index order: getId indexes into this array and getSize returns its length. Keys
     * are later compared by reference against the same MainSkin fields.
     */
    private static final String [] menuKeys =
        {
            MainSkin.getInstance().menuPlay,
            MainSkin.getInstance().menuInsert,
            MainSkin.getInstance().menuClear,
            MainSkin.getInstance().menuReplace,
            MainSkin.getInstance().menuEditName,
            MainSkin.getInstance().menuDelete,
            MainSkin.getInstance().menuPlaylists,
            MainSkin.getInstance().menuNewPlaylist
        };

    /**
     * Distinct powers of two, combined by addition into the bit mask returned by getMenuState.
     */
    private static final int FLAG_1 = 1;
    private static final int FLAG_2 = 2;
    private static final int FLAG_4 = 4;
    private static final int FLAG_8 = 8;
    private static final int FLAG_16 = 16;
    private static final int FLAG_32 = 32;
    private static final int FLAG_64 = 64;
    private static final int FLAG_128 = 128;

    private MenuActionListener menuListener;
    private SearchResultsManager playlist;
    private KJBClientGui gui;
    private MainSkin labels;

    public TrackMenu(KJBClientGui gui)
    {
        super(gui.getSkinApi(), false);
        this.gui = gui;
        this.labels = MainSkin.getInstance();
    }

    public void setPlaylist(SearchResultsManager playlist)
    {
        this.playlist = playlist;
        // playlist is assigned first because getMenuState and getSubmenu read it.
        super.addAll();
    }

    @Override
    protected int getSize()
    {
        return menuKeys.length;
    }

    @Override
    protected String getId(int id)
    {
        return menuKeys[id];
    }

    @Override
    protected boolean hasSubmenu(String key)
    {
        // Compared with ==, so only the String instance held by MainSkin matches, not an equal
        // copy.
        if (labels.menuPlaylists == key)
            return true;
        else
            return false;
    }

    @Override
    protected MenuController getSubmenu(String key)
    {
        if (labels.menuPlaylists == key)
        {
            // A new PlaylistMenu is built on each call and given the current search-results
            // manager.
            PlaylistMenu menu = new PlaylistMenu(gui);
            menu.setPlaylist(playlist);
            return menu;
        }

        return null;
    }

    @Override
    protected int getMenuState(String key)
    {
        // The Playlists entry returns Integer.MAX_VALUE, with every bit except the sign bit set,
        // whatever the category.
        if (labels.menuPlaylists == key)
            return Integer.MAX_VALUE;

        CategoryType category = gui.getSelectedTuid();
        int flags = 0;

        // Example: SEARCH_RESULTS gives 1 + 2 + 8 + 64 + 128 = 203. A category that matches no
        // branch, including null, gives 0.
        if (CategoryType.NOW_PLAYING == category)
        {
            flags = FLAG_1 + FLAG_8;
        }
        else if (CategoryType.SEARCH_RESULTS == category)
        {
            flags = FLAG_1 + FLAG_2 + FLAG_8 + FLAG_64 + FLAG_128;
        }
        else if (CategoryType.LIST_PLAYLIST == category)
        {
            flags = FLAG_4;
        }
        else if (CategoryType.PLAYLIST_ICON == category)
        {
            flags = FLAG_1 + FLAG_2 + FLAG_16 + FLAG_32;
        }
        else if ((CategoryType.ALBUM == category) ||
            (CategoryType.ARTIST == category) ||
            (CategoryType.GENRE == category))
        {
            flags = FLAG_1 + FLAG_2 + FLAG_8 + FLAG_64;
        }
        else if ((CategoryType.LIST_ALBUM == category) ||
            (CategoryType.LIST_ARTIST == category) ||
            (CategoryType.LIST_GENRE == category))
        {
            flags = FLAG_1 + FLAG_2;
        }

        // Bit 64 is removed only when it was set and the search-results manager has no items, so
        // 203 becomes 139.
        if ((0 != (flags & FLAG_64)) && (0 == playlist.getItemCount()))
            flags -= FLAG_64;

        return flags;
    }

    @Override
    protected ActionListener getActionListener(int menuId)
    {
        // One listener is created on first use and shared by every menu id; it tells items apart
        // by their action command.
        if (null == menuListener)
            menuListener = new MenuActionListener();
        return menuListener;
    }

    @Override
    protected boolean isSubmenu(String key)
    {
        // Uses equals here, unlike the reference comparisons elsewhere. Replace is the only key
        // this check reports.
        if (key.equals(labels.menuReplace))
            return true;

        return false;
    }

    private class MenuActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            InstanceMenuItem item = (InstanceMenuItem)event.getSource();
            String command = item.getActionCommand();
            // The main panel's component info must be a JukeboxActions, or this cast fails.
            JukeboxActions actions = (JukeboxActions)gui.getMainPanel().getComponentInfo();

            // Commands are matched by reference against MainSkin's strings. Playlists has no
            // branch, so choosing it here does nothing.
            if (labels.menuClear == command)
            {
                actions.clearNowPlaying();
            }
            else if (labels.menuEditName == command)
            {
                actions.renameSelected();
            }
            else if (labels.menuDelete == command)
            {
                actions.deleteSelected();
            }
            else if (labels.menuReplace == command)
            {
                actions.replaceWithNode();
            }
            else if (labels.menuInsert == command)
            {
                actions.insertSelectedNode();
            }
            else if (labels.menuPlay == command)
            {
                actions.playSelectedItem();
            }
            else if (labels.menuNewPlaylist == command)
            {
                actions.newPlaylist();
            }
        }
    }
}
