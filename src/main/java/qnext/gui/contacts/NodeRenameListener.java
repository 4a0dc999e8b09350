package qnext.gui.contacts;

import com.zalrelix.skin.GenericTreeModel;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.Account;
import qnext.client.user.PeerNodeClient;

/**
 * Turns edits to tree nodes into renames or status-message changes. The constructor registers the
 * listener on the model it is given. For each change event, the first changed child's user object
 * is read as the new text, and the user object at the end of the event path is the edited entry.
 * If that entry is the active account's own peer, the text becomes the account's status message
 * and the status is sent again; otherwise the entry is renamed through the tree.
 */
public class NodeRenameListener implements TreeModelListener {

    private ContactTree tree = null;
    private GenericTreeModel model = null;

    public NodeRenameListener(ContactTree tree, GenericTreeModel model) {
        this.tree = tree;
        this.model = model;
        model.addTreeModelListener(this);
    }

    public void treeNodesChanged(TreeModelEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
        if (node == null)
            return;
        Object[] nodes = e.getChildren();
        if (nodes != null && nodes.length > 0) {
            DefaultMutableTreeNode inode = (DefaultMutableTreeNode)nodes[0];
            // The edited child must hold a String; a non-String user object makes this cast throw.
            String name = (String) inode.getUserObject();
            boolean selfNode = false;
            if (node.getUserObject() instanceof PeerNodeClient) {
                PeerNodeClient peer = (PeerNodeClient)node.getUserObject();
                Account account = tree.getClientContext().getAccounts().getActiveAccount();
                selfNode = (peer.getType() == account.getUid()); 
                if (selfNode) {
                    int status = account.getStatus();
                    // Empty text first clears the message, and the account's current status text
                    // is then reapplied as the message.
                    if (name.length() == 0) {
                        account.setStatusMessage(status, null);
                        name = account.getCurrentStatusText();
                    }
                    account.setStatusMessage(status, name);
                    // The status code itself is unchanged and is sent again so that the new
                    // message is published.
                    tree.getClientContext().qnextClient.setStatus(status);
                }
            }
            if (!selfNode)                         
                tree.renameNode(node.getUserObject(), name);               

        }
    }
    public void treeNodesInserted(TreeModelEvent e) {}
    public void treeNodesRemoved(TreeModelEvent e) {}
    public void treeStructureChanged(TreeModelEvent e) {}

}
