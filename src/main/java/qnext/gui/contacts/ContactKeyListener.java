/*
 * Maps Insert and Delete in the contact tree to contact-list actions, and consumes the key event
 * only when an action was started. Insert adds a contact under the nearest group. Delete removes
 * the selected node, or else unbans the selected banned peer, or else removes the user's own
 * selected zone. keyReleased and keyTyped do nothing.
 */
package qnext.gui.contacts;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.client.user.UserEntry;

/** The key listener for friends list keyboard interaction. 
 */
public class ContactKeyListener implements KeyListener {
    /** Construct a new ContactKeyListener. */
    public ContactKeyListener(ContactTree tree) {
        this.tree = tree;
    }
    
    /** Handle keyboard input. */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_INSERT) {
            ClientTreeNode selected = tree.getSelectedNodeFiltered(false);
            if (selected != null) {
                // A selected group receives the new contact directly. For a node that can have
                // children, the code walks up its parents to the first group. If no ancestor is a
                // group, the event is left unconsumed.
                if (selected.isGroupNode()) {
                    tree.runExternalAction(selected, null, ContactTree.ACTION_NEW);
                    e.consume();
                } else if (selected.canHaveChildren()) {
                    while ((selected = selected.getParent()) != null) {
                        if (selected.isGroupNode()) {
                            tree.runExternalAction(selected, null, ContactTree.ACTION_NEW);
                            e.consume();
                            break;
                        }
                    }
                }
            } else {
                tree.runExternalAction(null, null, ContactTree.ACTION_NEW);
                e.consume();
            }
        }

        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            ClientTreeNode selected = tree.getSelectedNodeFiltered(false);
            if (selected != null) {
                // A node whose type equals the active uid is never deleted this way.
                if (tree.getClientContext().getActiveUid() != selected.getType()) {
                    if (selected.isGroupNode() ||
                        selected.canHaveChildren()) {
                        // Only group nodes and nodes that can have children are deleted. For any
                        // other node, the key is not consumed.
                        tree.runExternalAction(selected, null,
                                               1);
                        e.consume();
                    }
                }
            } 
            else {
                // With no node selected, a selected banned peer takes priority. The early return
                // skips the zone check.
                PeerDirectory.Peer peer = tree.getSelectedBan();
                if (peer != null) {
                    tree.runNodeAction(null, null, peer, ContactTree.ACTION_UNBAN);
                    e.consume();
                    return;
                }
                UserEntry zone = tree.getSelectedZone();
                // A zone is removed only if its client's type equals the active uid.
                if (zone != null && zone.getClient().getType() == tree.getClientContext().getActiveUid()) {
                    tree.runZoneAction(zone, ContactTree.ACTION_REMOVE_ZONE);
                    e.consume();
                }
            }           
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
    
    private ContactTree tree;
}
