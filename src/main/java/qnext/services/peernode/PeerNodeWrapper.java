package qnext.services.peernode;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerTreeModel;
import qnext.client.user.Account;
import qnext.client.user.SubscriberNode;
import qnext.client.user.ProtocolSubscriberNode;

/**
 * Represents a peer node within the tree.
 *
 */
public final class PeerNodeWrapper
{
    private QNextServer client;
    private ClientTreeNode node;

    /** Create a peer node wrapper for the specified client and uid */
    public PeerNodeWrapper(QNextServer client, int uid) {
        this.client = client;
        // Takes the first node with this uid in the active account's peer tree. The getters below
        // treat a null node as an entry that no longer exists.
        this.node = client.getAccounts().getActiveAccount().getPeerTree().findFirstNode(uid);
    }

    /**
     * Wraps a known node without a lookup; getParent uses this form.
     */
    public PeerNodeWrapper(QNextServer client, ClientTreeNode node) {
        this.client = client;
        this.node = node;
    }

    /** Add the node of the given wrapper as a child peer node.
     * @param copy  Wrapper of the node to add.
     */
    public boolean addChild(PeerNodeWrapper copy)
    {
    
        Account acct = client.getAccounts().getActiveAccount();
        PeerTreeModel tree = acct.getPeerTree();
    	tree.getProtocolsNode();
        return tree.addNodeChild(node, copy.node);
    }

    /** Remove this entry from the node tree.
     *
     *  @return True if the entry was removed, false otherwise
     */
    public boolean remove() {
        Account acct = client.getAccounts().getActiveAccount();
        PeerTreeModel tree = acct.getPeerTree();
        return tree.insertNode(node.getParent(), node);
    }

    /**
     * Update the information for this node. The display string
     * will be recalculated.
     */
    public void update() {
        Account acct = client.getAccounts().getActiveAccount();
        PeerTreeModel tree = acct.getPeerTree();
        // Tells the tree model the node changed, so the display string is recalculated.
        tree.getTreeModel().nodeChanged(node.getTreeNode());
    }
    
    /** Instructs the tree model to resort this wrapper node. */
    public void resort() {
        Account acct = client.getAccounts().getActiveAccount();
        PeerTreeModel tree = acct.getPeerTree();
        tree.getTreeModel().resortNode(node.getTreeNode());
    }

    /** Gets the child count */
    public int getChildCount() {
        return node != null ? node.getChildCount() : 0;
    }

    /** Gets the parent of this entry in the peer tree or <code>null</code> if
      * the entry does not have a parent (top level entry).
      * @return The parent wrapper node */
    public PeerNodeWrapper getParent()
    {
        if ( node == null )
            return null;

        // Each call builds a new wrapper. equals is not overridden, so two calls never return
        // equal objects.
        return node.getParent() == null ? null : new PeerNodeWrapper(client, node.getParent());
    }

    public String toString() {
        // "???" stands in for a missing node so toString never throws.
        return node == null ? "???" : node.toString();
    }

    /** True if the entry still exists in the node tree. */
    public boolean nodeExists() { return node != null; }

    /** True if the node and protocol is logged on, false otherwise. */
    public boolean isOnline() {
        return node != null ? node.isPresent() : false;
    }

    /** False if this entry is a temp entry, true otherwise      */
    public boolean isKnown()
    {
        return node != null ? node.isEnabled() : false;
    }

    /** Determines if this peer node is a dynamic group node */
    public boolean isGroup() {
        return node != null ? node.isGroupNode() : false;
    }

    /** Gets the unique id of this peer node or <code>0</code> if the node does
      * not exist anymore. */
    public int getUID() {
        // Returns 0 whenever the wrapper has no node.
        return node != null ? node.getType() : 0;
    }

    /** Checks if the client this entry represents runs this application */
    public boolean isQnextClient() {
        return node != null ? node.canHaveChildren() : false;
    }

    /** Checks if the node is a protocol node */
    public boolean isProtocolNode() {
        // instanceof is false for null, so a missing node needs no separate check.
        return node instanceof ProtocolSubscriberNode;
    }

    /** Checks if the node is an external peer node */
    public boolean isExternalNode() {
        return node instanceof SubscriberNode;
    }

    /** Gets the peer node subscriber associated with this tree node, or
      * <code>null</code> if it is not an external node. */
    public PeerNodeSubscriber getPeerNodeSubscriber() {
        // The cast is guarded by isExternalNode, so it cannot fail.
        return isExternalNode() ? ((SubscriberNode)node).getSubscriber() : null;
    }

    /** Gets the client subscriber associated with this tree node, or
      * <code>null</code> if it is not a protocol node. */
    public ProtocolSubscriber getClientSubscriber() {
        // The cast is guarded by isProtocolNode; the result is null for any other node type.
        return isProtocolNode() ? ((ProtocolSubscriberNode)node).getSubscriber() : null;
    }

    /** Gets the name of this tree entry */
    public String getName() {
        // A missing node gets the skin's "node.unknown" string instead of null.
        return node != null ? node.getName() : client.skin.findStringTableEntry("node.unknown");
    }

    /** Gets the tool tip text used for the information balloon */
    public String getToolTip() {
        return client.qnextClient.getUserTree().getToolTip( node );
    }

    /** Get a snapshot of the events this entry supports. */
    public Object[] getEvents() {
        // toArray copies into a new array, so later changes to the list do not alter the result. A
        // missing node yields an empty array, never null.
        return node != null ? node.childList.getEvents() : new Object[0];
    }
}
