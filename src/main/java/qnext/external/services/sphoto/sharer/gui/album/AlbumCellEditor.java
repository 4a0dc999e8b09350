/*
 * A text-field editor for the album tree that lets album names be edited in place.
 */
package qnext.external.services.sphoto.sharer.gui.album;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class AlbumCellEditor extends DefaultCellEditor
{

    private JTree	tree;

    public AlbumCellEditor(JTextField textField, JTree tree)
    {
        super(textField);
        this.tree = tree;
    }

    /**
     * Accepts every event, including null, so editing starts on whatever trigger the tree passes
     * in.
     */
    @Override
    public boolean isCellEditable(EventObject event)
    {
        TreePath selPath = null;
        if(event != null)
        {
            if(event instanceof MouseEvent)
            {
                MouseEvent e = (MouseEvent) event;
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                selPath = path;
            }
        }
        else
        {
            selPath = tree.getSelectionPath();
        }

        if(null != selPath)
        {
            return true;
        }

        return true;
    }

}
