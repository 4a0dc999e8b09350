/*
 * Base tree model for the contact tree. It holds the root, frame and contact tree, declares the
 * operations subclasses supply, and adds depth-first searches over DefaultMutableTreeNode user
 * objects. Tree events can be held back: beginBatch turns batching on, queueEvent then stores
 * events instead of letting the caller fire them, and flushEvents replays them in order through
 * this model's own TreeModelListener methods. The cell editor drives this pair by calling
 * releaseEditor after building its component and stopEditing when editing ends.
 * fireNodeChangedDeep posts change notifications for a whole subtree as later tasks.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.UserEntry;

public abstract class ContactTreeModel extends GenericTreeModel
        implements GenericTreeModel.LockCallback, GenericTreeModel.NodeComparator, TreeModelListener {
    protected ContactTree contactsPanel;
    protected SkinFrame frame;
    protected DefaultMutableTreeNode rootNode;
    /**
     * True between beginBatch and the next flushEvents.
     */
    private boolean batching = false;
    /**
     * PendingTreeEvent entries in arrival order, added only while batching is on.
     */
    private ArrayList pendingEvents = new ArrayList();

    /**
     * A queued event and its kind; each constant selects the TreeModelListener method that
     * flushEvents calls for it.
     */
    protected class PendingTreeEvent {
        protected static final int NODES_CHANGED = 0;
        protected static final int STRUCTURE_CHANGED = 1;
        protected static final int NODES_INSERTED = 2;
        protected static final int NODES_REMOVED = 3;

        private TreeModelEvent event;
        private int type;

        public PendingTreeEvent(TreeModelEvent event, int type) {
            this.event = event;
            this.type = type;
        }
    }

    /**
     * A peer with an enabled node of its uid is a friend, listed in its group; another node of that
     * uid (a second connection's placeholder) is then no visitor.
     */
    protected boolean isFriend(ClientTreeNode peer) {
        // Asks the active account's peer tree for every node with the peer's type and returns true
        // at the first enabled one, or false when there are no such nodes or none is enabled.
        ArrayList nodes = contactsPanel.getClientContext().getAccounts().getActiveAccount().getPeerTree().getNodesOfType(peer.getType());
        for (int i = 0; i < nodes.size(); i++) {
            if (((ClientTreeNode) nodes.get(i)).isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs a tree node with a selected flag.
     */
    protected class NodeSelection {
        protected DefaultMutableTreeNode node;
        protected boolean selected;

        public NodeSelection(DefaultMutableTreeNode node, boolean selected) {
            this.node = node;
            this.selected = selected;
        }
    }

    protected ContactTreeModel(ContactTree contactsPanel, SkinFrame frame,
                               DefaultMutableTreeNode rootNode) {
        super(rootNode);
        this.contactsPanel = contactsPanel;
        this.frame = frame;
        this.rootNode = rootNode;
    }

    public abstract boolean compareNodes(DefaultMutableTreeNode node1, DefaultMutableTreeNode node2);

    public abstract void accept(Object obj);

    public abstract void reload();

    public abstract boolean isFiltered();

    /** The grouped view is the filtered one. */
    public boolean isGrouped() {
        return isFiltered();
    }

    public abstract String getGroupKey();

    public abstract void removeItem(Object obj);

    public abstract DefaultMutableTreeNode findOwnerNode(DefaultMutableTreeNode node);

    public abstract boolean moveNode(DefaultMutableTreeNode sourceNode,
                                     DefaultMutableTreeNode targetNode, boolean tryMerge);

    /**
     * Called from the editor's finally block, so once each editor component is built, events are
     * queued instead of delivered.
     */
    public synchronized void releaseEditor(Object node) {
        beginBatch();
    }

    /**
     * A stop and a cancel replay the queue the same way in this class.
     */
    public synchronized void stopEditing(boolean cancelled) {
        flushEvents();
    }

    /**
     * Each node's change is fired in its own posted task, and its children's tasks are posted only
     * when that task runs, so a parent is always notified before its children; a root with two
     * leaves takes three tasks.
     */
    protected void fireNodeChangedDeep(final DefaultMutableTreeNode node) {
        Toolbox.invokeLater(new Runnable() {
            public void run() {
                nodeChanged(node);
                for (int q = 0; q < node.getChildCount(); q++) {
                    fireNodeChangedDeep((DefaultMutableTreeNode) node.getChildAt(q));
                }
            }
        });
    }

    /**
     * Preorder search that matches only nodes holding a PeerDirectory.Peer with this uid. The
     * start node is checked first, the first match wins, and the result is null if nothing
     * matches.
     */
    protected DefaultMutableTreeNode findNodeByIndex(DefaultMutableTreeNode startNode,
                                                     int uid) {
        Object obj = startNode.getUserObject();
        if (obj instanceof PeerDirectory.Peer) {
            PeerDirectory.Peer peer = (PeerDirectory.Peer) obj;
            if (peer.getUid() == uid) {
                return startNode;
            }
        }
        for (int q = 0; q < startNode.getChildCount(); q++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) startNode.getChildAt(q);
            DefaultMutableTreeNode found = findNodeByIndex(child, uid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected DefaultMutableTreeNode findNodeByUserObject(DefaultMutableTreeNode startNode, Object obj) {
        // Compares by identity, not equals, so only the very same object instance matches.
        if (startNode.getUserObject() == obj) {
            return startNode;
        }
        for (int q = 0; q < startNode.getChildCount(); q++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) startNode.getChildAt(q);
            child = findNodeByUserObject(child, obj);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Appends every node whose user object is a ClientTreeNode of the given type, in preorder and
     * including the start node; the list is not cleared first.
     */
    protected void collectNodes(ArrayList collection, DefaultMutableTreeNode startNode, int type) {

        Object obj = startNode.getUserObject();
        if (obj instanceof ClientTreeNode) {
            ClientTreeNode ctn = (ClientTreeNode) obj;
            if (ctn.getType() == type) {
                collection.add(startNode);
            }
        }
        for (int q = 0; q < startNode.getChildCount(); q++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) startNode.getChildAt(q);
            collectNodes(collection, child, type);
        }
    }

    protected DefaultMutableTreeNode findPeerNode(DefaultMutableTreeNode startNode, int type) {
        Object obj = startNode.getUserObject();
        // Only PeerNodeClient and SubscriberNode objects are considered, so other nodes of the
        // same type are passed over.
        if ((obj instanceof PeerNodeClient || obj instanceof SubscriberNode)) {
            ClientTreeNode ctn = (ClientTreeNode) obj;
            if (ctn.getType() == type) {
                return startNode;
            }
        }
        for (int q = 0; q < startNode.getChildCount(); q++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) startNode.getChildAt(q);
            DefaultMutableTreeNode node = findPeerNode(child, type);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    /**
     * Looks only at direct children, not deeper levels, and returns the first UserEntry child with
     * this id, or null.
     */
    protected DefaultMutableTreeNode findChildGroup(DefaultMutableTreeNode node, int groupId) {
        for (int q = 0; q < node.getChildCount(); q++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(q);
            Object obj = child.getUserObject();
            if (obj instanceof UserEntry) {
                UserEntry group = (UserEntry) obj;
                if (group.getId() == groupId) {
                    return child;
                }
            }
        }
        return null;
    }

    protected void beginBatch() {
        batching = true;
    }

    protected void flushEvents() {
        // Batching is cleared before the replay, so a queueEvent call made while these listeners
        // run returns false and its caller fires directly instead of adding to the list being
        // walked. When batching is already off, the call does nothing.
        if (batching) {
            batching = false;
            for (int q = 0; q < pendingEvents.size(); q++) {
                PendingTreeEvent ev = (PendingTreeEvent) pendingEvents.get(q);
                switch (ev.type) {
                    case PendingTreeEvent.NODES_CHANGED:
                        treeNodesChanged(
                                ev.event);
                        break;
                    case PendingTreeEvent.STRUCTURE_CHANGED:
                        treeStructureChanged(ev.event);
                        break;
                    case PendingTreeEvent.NODES_INSERTED:
                        treeNodesInserted(ev.event);
                        break;
                    case PendingTreeEvent.NODES_REMOVED:
                        treeNodesRemoved(ev.event);
                        break;
                }
            }
            pendingEvents.clear();
        }
    }

    /**
     * Returns true when the event was stored; on false the caller must fire the event itself.
     */
    protected boolean queueEvent(TreeModelEvent e, int type) {
        if (batching) {
            pendingEvents.add(new PendingTreeEvent(e, type));
        }
        return batching;
    }

}
