/*
 * Tree cell editor for the contact tree. It lets the stock editor build its text field, then wraps
 * that field in a row styled by the renderer that matches the node's user object. Building the
 * editor component always ends by telling the model to start batching tree events. The editor
 * listens to itself, so stopping or cancelling an edit flushes those queued events through
 * ContactTreeModel.stopEditing. The model returned by tree.getModel() must be a ContactTreeModel.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.InstanceTree;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.UserEntry;

public final class ContactCellEditor extends DefaultTreeCellEditor
        implements CellEditorListener {

    /**
     * Supplies the tree UI that is handed to each renderer created for an edit.
     */
    private ContactsCellRenderer renderer;

    public ContactCellEditor(JTree tree, ContactsCellRenderer renderer) {
        super(tree, renderer);
        this.renderer = renderer;
        addCellEditorListener(this);
    }

    /**
     * Cancel passes true and stop passes false; the shown stopEditing flushes the queued events
     * either way.
     */
    public void editingCanceled(ChangeEvent e) {
        ((ContactTreeModel) tree.getModel()).stopEditing(true);
    }

    public void editingStopped(ChangeEvent e) {
        ((ContactTreeModel) tree.getModel()).stopEditing(false);
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                boolean isSelected, boolean expanded, boolean leaf, int row) {

        // The finally block runs on every path, including the early return and any exception, so
        // the model is in batching mode whenever this method returns.
        try {
            // The superclass fills editingComponent, which the branches below style and embed.
            Component comp = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
            if (!(value instanceof DefaultMutableTreeNode)) {
                return comp;
            }

            // The casts assume the tree is an InstanceTree whenever the editor is a text field.
            if (editingComponent instanceof JTextField) {
                editingComponent.setBackground(((InstanceTree) tree).getBackground());
                ((JTextField) editingComponent)
                        .setSelectionColor(((InstanceTree) tree).getSelectionBackground());
            }
            Object obj = ((DefaultMutableTreeNode) value).getUserObject();

            // A fresh renderer is made for each edit, since configureEditor rearranges that
            // renderer's own children. The ClientTreeNode branch is tried last, so the earlier
            // types win when an object matches more than one, and any other object keeps the
            // superclass component. A SubscriberNode is always passed with expanded set to false.
            if (obj instanceof PeerNodeClient) {
                comp = new ContactRowRenderer(renderer.treeUI).configureEditor
                        ((DefaultMutableTreeNode) value, isSelected, expanded, editingComponent);
            } else if (obj instanceof UserEntry) {
                comp = new GroupNodeRenderer(renderer.treeUI)
                        .configureEditor(
                                value, isSelected, editingComponent);
            } else if (obj instanceof SubscriberNode) {
                comp = new ContactRowRenderer(renderer.treeUI).configureEditor
                        ((DefaultMutableTreeNode) value, isSelected, false, editingComponent);
            } else if (obj instanceof PeerDirectory.Peer) {
                comp = new BannedNodeRenderer(renderer.treeUI).configureEditor(value, isSelected, editingComponent);
            } else if (obj instanceof ClientTreeNode) {
                comp = new GroupRenderer(renderer.treeUI).configureEditor(value, isSelected, expanded, editingComponent);
            }

            // Selected text keeps the foreground colour that the renderer's configureEditor gave
            // the field.
            if (editingComponent instanceof JTextField) {
                ((JTextField) editingComponent).setSelectedTextColor(editingComponent.getForeground());
            }
            return comp;
        }
        finally
        {
            ((ContactTreeModel) tree.getModel()).releaseEditor(value);
        }
    }

    /**
     * Selects the whole text so that typing replaces it; does nothing for an editor that is not a
     * text field.
     */
    public void selectEditorText() {
        Component comp = editingComponent;
        if (comp instanceof JTextField) {
            ((JTextField) comp).selectAll();
        }
    }

}
