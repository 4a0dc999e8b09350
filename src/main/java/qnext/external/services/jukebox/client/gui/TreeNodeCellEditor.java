package qnext.external.services.jukebox.client.gui;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import qnext.external.services.jukebox.common.media2.CategoryType;

/**
 * Extends a DefaultCellEditor, overriding the isCellEditable() method to test
 * whether a tree node is editable
 */
public class TreeNodeCellEditor extends DefaultCellEditor
{
    private JTree tree;

    public TreeNodeCellEditor(JTextField field, JTree tree)
    {
        super(field);
        this.tree = tree;
    }

    @Override
    public boolean isCellEditable(EventObject event)
    {
        TreePath path = null;

        // A non-mouse event leaves path null, which makes the cell editable. A null event falls
        // back to the current selection.
        if (null != event)
        {
            // retrieve the node at the mouse event's location
            if (event instanceof MouseEvent)
            {
                MouseEvent mouse = (MouseEvent)event;
                path = tree.getPathForLocation(mouse.getX(), mouse.getY());
            }
        }
        else
        {
            // without an event, ask for the selection path
            path = tree.getSelectionPath();
        }

        // With no path, editing is allowed.
        if (null != path)
            return isPathEditable(path);
        else
            return true;
    }

    /** Determine whether a path is editable */
    private boolean isPathEditable(TreePath path)
    {
        // do not allow the root's name to be changed
        JukeboxNode node = (JukeboxNode)path.getLastPathComponent();
        // The root is never editable, whatever its status.
        if (true == node.isRoot())
            return false;

        // only allow a playlist to be edited
        CategoryType type = node.getStatus();
        // Only nodes with PLAYLIST_ICON status can be renamed.
        if (CategoryType.PLAYLIST_ICON != type)
            return false;
        else
            return true;
    }
}
