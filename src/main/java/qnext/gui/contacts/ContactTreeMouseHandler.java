/*
 * Handles mouse input on the contact tree: selection, clicks, hover, drag start, popup menus and
 * the popup menu commands. mousePressed records the press point and whether the press was
 * consumed, which mouseDragged needs later. valueChanged tracks the previous selection and may
 * keep it as a drop target. The next single left press then selects that target instead of the
 * clicked row. Each popup command reads its target from the menu item's client properties and
 * starts a NodeRefreshThread.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.UserEntry;

public final class ContactTreeMouseHandler extends MouseAdapter implements ActionListener, TreeSelectionListener, MouseMotionListener {
    /** Construct a new ContactTreeMouseHandler. */
    public ContactTreeMouseHandler(ContactTree tree) {
        this.tree = tree;
    }

    /**
     * Measured in pixels on either axis. For example, a press at (10,10) and a drag to (14,15)
     * gives dx 4 and dy 5, so a drag starts.
     */
    private static final int DRAG_THRESHOLD = 5;

    /** Handle a mouse-dragged event.
     * Once the mouse has moved far enough from the press point, the
     * selected node is handed to the PeerTransferHandler to start a drag.
     */
    public void mouseDragged(MouseEvent e) {
        // If another listener consumed the press, the whole drag is ignored.
        if (pressConsumed) {
            return;
        }
        TreePath path = tree.getSelectionPath();
        if (path != null) {
            int dx = Math.abs(e.getX() - pressPoint.x);
            int dy = Math.abs(e.getY() - pressPoint.y);
            if (dx >= DRAG_THRESHOLD ||
                dy >= DRAG_THRESHOLD) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                // Only peers, banned peers and subscriber nodes can be dragged. Holding Ctrl
                // requests COPY, otherwise MOVE, and the tree's transfer handler must be a
                // PeerTransferHandler.
                if (node.getUserObject() instanceof PeerNodeClient ||
                    node.getUserObject() instanceof PeerDirectory.Peer ||
                    node.getUserObject() instanceof SubscriberNode) 
                {
                    PeerTransferHandler tth = (PeerTransferHandler)tree.getTransferHandler();
                    tth.startDrag(node, tree, e, e.isControlDown() ? 
                                    TransferHandler.COPY : TransferHandler.MOVE);
                }
            }
        }
    }

    /** Handle a mouse-moved event.
     * Passes the node under the mouse to the renderer's hover handler.
     */
    public void mouseMoved(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // When the pointer is over no row, the hover handler is not called; only mouseExited
        // resets it.
        if (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            ((ContactsCellRenderer)tree.getCellRenderer()).hoverHandler.handleMouse(node, path, e);
        }       
    }

    /** Handle a mouse-exit event.
     * Resets the renderer's hover handler.
     */
    public void mouseExited(MouseEvent e) {
        ((ContactsCellRenderer)tree.getCellRenderer()).hoverHandler.reset();
    }
    
    /** Handle a mouse click.
     * This is called for both left and right mouse click events.
     */
    private void handleClick(TreePath path, MouseEvent e) {        
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        if (node == null) {
            return;
        }
        // The renderer's hover handler gets the click first; if it handles the click, no node
        // action follows.
        if (((ContactsCellRenderer)tree.getCellRenderer()).hoverHandler.handleHoverClick(node, path, e)) {
            return;
        }
        Object userObj = node.getUserObject();        
        if (userObj == null) {
            return;
        }
        else if (userObj instanceof ClientTreeNode) {
            ClientTreeNode n = (ClientTreeNode)userObj;
            // The raw click count is passed on, so the tree decides what single and double clicks
            // do.
            tree.handleNodeEvents(n, e.getClickCount(), false);
        } 
        else if (userObj instanceof PeerDirectory.Peer) {
            if (e.getClickCount() == 2) {
                tree.runNodeAction(null, null, (PeerDirectory.Peer)userObj, 
                                    8);
            }
        } 
        else if (userObj instanceof UserEntry) {
            // a double click processes the zone node
             if (e.getClickCount() == 2) {
                tree.processZoneNode(node);
            }
        }
    }

    /** Show a popup menu if needed.
     * This method runs on both press and release events, because the
     * popup trigger may come with either event depending on the platform.
     */
    private void showPopup(TreePath path, MouseEvent e) {  
        if (e.isPopupTrigger()) {        
            SkinPopupMenu menu = null;
            if (path == null) {
                menu = tree.buildNoSelectionMenu(this);
            } else {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                if (node == null) return;
                Object obj = node.getUserObject();
                if (obj == null) return;
                // The instanceof checks run in order, so a later match replaces the menu chosen by
                // an earlier one. A ClientTreeNode that is neither a group nor a PeerNodeClient
                // gets no menu from this branch.
                if (obj instanceof ClientTreeNode) {
                ClientTreeNode tree_node = (ClientTreeNode)obj;
                    if (tree_node.isGroupNode())
                        menu = tree.buildFriendMenu(this, obj);
                    else if (obj instanceof PeerNodeClient)
                        menu = tree.buildPeerMenu(this, obj, true);
                } 
                if (obj instanceof PeerDirectory.Peer) {
                    menu = tree.buildBanMenu(this, obj);
                }
                if (obj instanceof SubscriberNode) {
                    menu = tree.buildExternalMenu(this, obj);
                } 
                if (obj instanceof UserEntry) {
                    menu = tree.buildZoneMenu(this, (UserEntry)obj);
                }
                
            }

            if (menu != null)
                menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /** Handle mouse press events.
     * This calls other methods to handle the selection, clicks and popups. 
     */
    public void mousePressed(MouseEvent e) {
        // Recorded before the early return so that mouseDragged can ignore the matching drag.
        pressConsumed = e.isConsumed();
        if (e.isConsumed()) {
            return;
        }
        pressPoint = e.getPoint();
        
        // Turns off the editable flag that the rename actions set, so any ordinary press ends
        // inline editing mode.
        tree.setEditable(false);
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path != null) {
            if (e.getClickCount() == 1) {
                // A drop target from the last selection change takes priority over the clicked row
                // on a single left press.
                if (dropTarget != null && SwingUtilities.isLeftMouseButton(e)) {
                    TreePath tselected = new TreePath(dropTarget.getPath());
                    if (tselected != null) {
                        tree.setSelectionPath(tselected);
                    }
                } else {
                    tree.setSelectionPath(path);
                }
            }
            handleClick(path, e);
            showPopup(path, e);
        } else {
            // Pressing on empty space clears the selection and may show the no-selection menu.
            tree.clearSelection();
            showPopup(null, e);
        }
    }

    /** Handle mouse release event.
     */
    public void mouseReleased(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        // getRowForLocation returns -1 away from any row, which gives the no-selection popup.
        int row = tree.getRowForLocation(e.getX(), e.getY());
        if (row != -1) {            
            showPopup(tree.getPathForLocation(e.getX(), e.getY()), e);
        } else {
            showPopup(null, e);
        }
    }

    /** Implementation of the action handler for the popups.
     * @param e the ActionEvent fired by the popup menu item.
     */
    public void actionPerformed(ActionEvent e) {
        InstanceMenuItem menu_item = (InstanceMenuItem) e.getSource();
        // The action code is the skin's id for the menu item, and the target objects come from the
        // item's "node" and "group" client properties.
        int event = tree.getClientContext().skin.skinMenu.getMenuItemID(menu_item);

        Object param = menu_item.getClientProperty("node");
        ClientTreeNode groupNode = (ClientTreeNode)menu_item.getClientProperty("group");
        ClientTreeNode node = null;
        // Each of node, p and item is set only when the "node" property is an instance of that
        // type, and stays null otherwise.
        if (param instanceof ClientTreeNode) {
            node = (ClientTreeNode)param;
        }

        PeerDirectory.Peer p = null;
        if (param instanceof PeerDirectory.Peer) {
            p = (PeerDirectory.Peer) param;
        }
        UserEntry item = null;
        if (param instanceof UserEntry)
            item = (UserEntry) param;
        
        NodeRefreshThread t = new NodeRefreshThread(tree, node, p, groupNode, item, event);
        t.start();
    }

    /** When the tree selection changes, clear the drop target and set
     * the renderer's hover node. If the previous selection lies under
     * the new hover node, it becomes the drop target.
     */
    public void valueChanged(TreeSelectionEvent e) {
        // The drop target from the previous selection is cleared on every change, so it lasts only
        // until the next selection event.
        dropTarget = null;
        TreePath tselected = tree.getSelectionPath();
        DefaultMutableTreeNode selectedNode = (tselected != null) ? 
                (DefaultMutableTreeNode)tselected.getLastPathComponent() : null;
        
        tree.updateToolStates();
        
        ContactsCellRenderer renderer = (ContactsCellRenderer)tree.getCellRenderer();
        // When the new selection is a peer or subscriber, it becomes the hover node. If the
        // previous selection lies under it, the previous selection becomes the drop target.
        // isNodeDescendant returns false for a null lastSelected.
        if (renderer.hoverHandler.getHoverNode() != selectedNode) {
            DefaultMutableTreeNode hover_node = selectableNode(selectedNode);
            if (hover_node != null) {
                renderer.hoverHandler.setHoverNode(hover_node);
                if (hover_node.isNodeDescendant(lastSelected)) {
                    dropTarget = lastSelected;
                }
            }
        }
        // Updated on every change, including to null when nothing is selected.
        lastSelected = selectedNode;        
    }
    
    /**
     * Returns the node only for PeerNodeClient or SubscriberNode user objects, and null otherwise,
     * including for a null node.
     */
    private DefaultMutableTreeNode selectableNode(DefaultMutableTreeNode node) {
        if (node != null) {
            Object obj = node.getUserObject();
            if (obj instanceof PeerNodeClient) {
                return node;
            } else if (obj instanceof SubscriberNode) {
                return node;
            } 
        }
        return null;
    }    
    
    private ContactTree tree = null;
    private Point pressPoint = new Point();
    private boolean pressConsumed = false;
    private DefaultMutableTreeNode lastSelected = null;
    private DefaultMutableTreeNode dropTarget = null;
}
