/*
 * Context menu for the album tree with rename and delete items, each routed to the AlbumActions
 * that serves as the skin's controller. Item flags depend on how many albums the tree root holds,
 * and a single listener instance serves every item.
 */
package qnext.external.services.sphoto.sharer.gui.album;

import com.zalrelix.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreeModel;

import qnext.external.services.common.gui.skin.SkinPopupMenu;

public class AlbumPopupMenu extends SkinPopupMenu
{

    /**
     * Key order sets item order; getItemKey indexes into this array, so an index must be below
     * getItemCount.
     */
    private static final String[] MENU_KEYS = { "Photo.MenuItem.RenameAlbum",
            "Photo.MenuItem.DeleteAlbum", };

    private static final int BASE_FLAG = 1;
    private static final int MULTIPLE_FLAG = 2;

    private MenuActionListener actionListener;
    private AlbumSharerPanel controller;

    public AlbumPopupMenu(AlbumSharerPanel controller)
    {
        super(controller.getSkinApi(), false);
        this.controller = controller;

        buildMenu();
    }

    @Override
    protected int getItemCount()
    {
        return MENU_KEYS.length;
    }

    @Override
    protected String getItemKey(int index)
    {
        return MENU_KEYS[index];
    }

    @Override
    protected int getItemFlags(String key)
    {
        // Every item gets BASE_FLAG, and MULTIPLE_FLAG is added when the root has more than one
        // album: two albums give 1 | 2 = 3, one album gives 1. The key does not affect the result.
        int flag = BASE_FLAG;

        TreeModel model = controller.getAlbumTree().getModel();
        if(1 < model.getChildCount(model.getRoot()))
        {
            flag |= MULTIPLE_FLAG;
        }

        return flag;
    }

    @Override
    protected ActionListener createListener(int index)
    {
        // Created on the first request and reused for every index.
        if(null == actionListener)
        {
            actionListener = new MenuActionListener();
        }
        return actionListener;
    }

    private class MenuActionListener implements ActionListener
    {
        public MenuActionListener()
        {
        }

        public void actionPerformed(ActionEvent ev)
        {
            // Dispatch uses the clicked item's action command, and a command matching neither key
            // does nothing. The skin's controller must be an AlbumActions or the cast fails.
            String menuKey = ((InstanceMenuItem) ev.getSource()).getActionCommand();
            AlbumActions actions = (AlbumActions) controller.getSkin().getController();
            if("Photo.MenuItem.RenameAlbum" == menuKey)
            {
                actions.renameAlbum();
            }
            else if("Photo.MenuItem.DeleteAlbum" == menuKey)
            {
                actions.deleteAlbum();
            }
        }
    }

    @Override
    protected boolean isItemHidden(String key)
    {
        return false;
    }

}
