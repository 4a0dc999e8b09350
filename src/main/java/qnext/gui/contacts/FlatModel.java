/*
 * Keeps a flat contact tree of four fixed sections (Online, Offline, Visitors and Banned) under
 * the given root, in step with the active account. accept fills the sections from the account's
 * peer list, the children of its anonymous node and its ban list. It then registers this model on
 * the ban list and on the contacts panel's tree model. After that, panel tree events mirror peers
 * and their user entries into the matching section, and ban list callbacks change only the Banned
 * section. moveNode maps a move target to its section and may start a NodeRefreshThread with an
 * operation code. Peers removed by a resort are parked in pendingPeers so that their reinsertion
 * reuses the same node.
 */
package qnext.gui.contacts;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.SkinFrame;

import java.util.Hashtable;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.UserEntry;

/**
 * Registered as a PeerListener on the active account's ban list in accept, so the onPeer callbacks
 * only touch bannedNode.
 */
public final class FlatModel extends qnext.gui.contacts.ContactTreeModel implements PeerDirectory.PeerListener {
    public static final String FLAT_TYPE = "flat";
    private static final boolean DEBUG_LOG = false;
    private static final boolean TRACE_ENABLED = false;

    private static final boolean VERBOSE = false;

    /**
     * The constructor replaces these four with new nodes, and those replacements are what gets
     * inserted under root and compared by identity everywhere below.
     */
    private DefaultMutableTreeNode onlineNode = new DefaultMutableTreeNode(new ContactGroup("Online", false));
    private DefaultMutableTreeNode offlineNode = new DefaultMutableTreeNode(new ContactGroup("Offline", false));
    private DefaultMutableTreeNode visitorsNode = new DefaultMutableTreeNode(new ContactGroup("Visitors", false));
    private DefaultMutableTreeNode bannedNode = new DefaultMutableTreeNode(new ContactGroup("Banned", false));

    /**
     * Maps a peer's getType() as an Integer to the NodeSelection saved when a ResortEvent removed
     * it; the matching insert event takes the entry out again.
     */
    private Hashtable pendingPeers = new Hashtable();
    /**
     * Maps a mirrored peer node to the time in milliseconds at which its last user entry was
     * removed while the peer was expanded.
     */
    private Hashtable expandTimes = new Hashtable();
    /**
     * Window in which a returning entry re-expands its peer; for example, a removal at 10000 ms
     * followed by an insert at 11500 ms re-expands the peer, but an insert at 12500 ms does not.
     */
    private static final int EXPAND_DELAY_MS = 2000;

    public FlatModel(ContactTree p_tree, SkinFrame p_skinFrame, DefaultMutableTreeNode root) {
        super(p_tree, p_skinFrame, root);

        // Sorting uses this model's own compareNodes.
        setSortInterface(this);

        onlineNode = new DefaultMutableTreeNode(new ContactGroup("Online", false));
        offlineNode = new DefaultMutableTreeNode(new ContactGroup("Offline", false));
        visitorsNode = new DefaultMutableTreeNode(new ContactGroup("Visitors", false));
        bannedNode = new DefaultMutableTreeNode(new ContactGroup("Banned", false));

        // Without a skin frame the English default labels stay; with one, the root's user object
        // must be a ContactGroup or the cast fails.
        if (p_skinFrame != null) {
            ((ContactGroup)root.getUserObject()).setLabel(p_skinFrame.getSkin().findStringTableEntry("node.label.root"));
            ((ContactGroup)onlineNode.getUserObject()).setLabel(p_skinFrame.getSkin().findStringTableEntry("node.label.online"));
            ((ContactGroup)offlineNode.getUserObject()).setLabel(p_skinFrame.getSkin().findStringTableEntry("node.label.offline"));
            ((ContactGroup)visitorsNode.getUserObject()).setLabel(p_skinFrame.getSkin().findStringTableEntry("node.label.visitors"));
            ((ContactGroup)bannedNode.getUserObject()).setLabel(p_skinFrame.getSkin().findStringTableEntry("node.label.banned"));
        }

        // Sections are appended in the order Online, Offline, Visitors, Banned, while compareNodes
        // ranks them Online, Visitors, Offline, Banned.
        insertNodeInto(onlineNode, root, root.getChildCount());
        insertNodeInto(offlineNode, root, root.getChildCount());
        insertNodeInto(visitorsNode, root, root.getChildCount());
        insertNodeInto(bannedNode, root, root.getChildCount());
    }

    public String getGroupKey() {
        return FLAT_TYPE;
    }

    public boolean isFiltered() {
        return false;
    }

    /**
     * Returns true when the target section is one of the four, whether or not a refresh thread was
     * started; reverseOp is not read.
     */
    private boolean handlePeerDrop(DefaultMutableTreeNode node, DefaultMutableTreeNode ownerNode, boolean reverseOp) {
        PeerNodeClient peerNode = (PeerNodeClient)node.getUserObject();

        if (ownerNode.getUserObject() instanceof ContactGroup) {
            if (ownerNode == onlineNode || ownerNode == offlineNode) {
                if (!peerNode.isEnabled()) {
                    new NodeRefreshThread(contactsPanel, peerNode, null, null, null, 1).start();
                }
                return true;
            } else if (ownerNode == visitorsNode) {
                // The refresh thread starts only for an enabled peer whose flag bit 0x20 is clear;
                // every other peer is still reported as handled.
                if ((peerNode.getFlags() & 0x20) == 0) {
                    if (!peerNode.isEnabled()) {
                        return true;
                    }

                    new NodeRefreshThread(contactsPanel, peerNode, null, null, null, 1).start();
                }
                return true;
            } else if (ownerNode == bannedNode) {
                // A peer whose type equals the active user's uid is not passed on with code 5, but
                // the drop still counts as handled.
                if (peerNode.getType() != contactsPanel.getClientContext().getActiveUid()) {
                    new NodeRefreshThread(contactsPanel, peerNode, null, null, null, 5).start();
                }
                return true;
            }
        }

        // Reached for a target that is not one of the four sections, such as the root itself.
        return false;
    }

    /**
     * Only Online, Offline and Visitors accept a group, with codes 17 and 6; Banned and the root
     * return false.
     */
    private boolean handleGroupDrop(DefaultMutableTreeNode node, DefaultMutableTreeNode ownerNode, boolean reverseOp) {
        PeerDirectory.Peer peerGroup = (PeerDirectory.Peer)node.getUserObject();

        if (ownerNode == onlineNode || ownerNode == offlineNode) {
            new NodeRefreshThread(contactsPanel, null, peerGroup, null, null, 17).start();
            return true;
        } else if (ownerNode == visitorsNode) {
            new NodeRefreshThread(contactsPanel, null, peerGroup, null, null, 6).start();
            return true;
        }
        return false;
    }

    /**
     * Subscriber nodes cannot go to Visitors or Banned: the error sound plays and true is returned
     * so the move counts as consumed; other targets return false.
     */
    private boolean rejectDrop(DefaultMutableTreeNode node, DefaultMutableTreeNode ownerNode) {
        if (ownerNode == visitorsNode || ownerNode == bannedNode) {
            SoundEffects.play("error");
            return true;
        }

        return false;
    }

    /**
     * The target is first lifted to its enclosing section, so dropping onto a peer inside Online
     * is treated like dropping onto Online itself.
     */
    public boolean moveNode(DefaultMutableTreeNode node, DefaultMutableTreeNode newParent, boolean itemsOnly) {
        DefaultMutableTreeNode ownerNode = findOwnerNode(newParent);

        if (ownerNode != null) {
            if (node.getUserObject() instanceof PeerNodeClient) {
                return handlePeerDrop(node, ownerNode, itemsOnly);
            } else if (node.getUserObject() instanceof PeerDirectory.Peer) {
                return handleGroupDrop(node, ownerNode, itemsOnly);
            } else if (node.getUserObject() instanceof SubscriberNode) {
                return rejectDrop(node, ownerNode);
            }
        }

        return false;
    }

    /**
     * Walks up through the parents and stops at the first node holding a ContactGroup; it returns
     * null for a null start or when no ancestor holds one.
     */
    public DefaultMutableTreeNode findOwnerNode(DefaultMutableTreeNode node) {
        if (node != null) {
            do {
                if (node.getUserObject() instanceof ContactGroup) {
                    return node;
                }

                node = (DefaultMutableTreeNode)node.getParent();
            } while (node != null);
        }
        return null;
    }

    public void removeItem(Object object) {
    }

    /**
     * Nodes are appended without checking for existing children, so each call adds every peer
     * again; listeners are attached only after the initial fill.
     */
    public synchronized void accept(Object p_skin) {
        int i;
        List sortedPeers =
                contactsPanel.getClientContext().getAccounts().getActiveAccount().getPeerTree().getPeerList(false, true);
        PeerNodeClient p;
        DefaultMutableTreeNode child;

        // Presence at load time alone decides between Online and Offline, and list order is kept
        // as insertion order.
        for (i = 0; i < sortedPeers.size(); i++) {
            p = (PeerNodeClient)sortedPeers.get(i);

            child = new DefaultMutableTreeNode(p);
            if (p.isPresent()) {
                insertNodeInto(child, onlineNode, onlineNode.getChildCount());
            } else {
                insertNodeInto(child, offlineNode, offlineNode.getChildCount());
            }
        }

        DefaultMutableTreeNode visitorsRoot =
                contactsPanel.getClientContext().getAccounts().getActiveAccount().getPeerTree().getAnonymousNode().getTreeNode();

        DefaultMutableTreeNode node;
        // Only direct children of the anonymous node that hold a PeerNodeClient, are disabled and
        // are not friends become visitors.
        for (i = 0; i < visitorsRoot.getChildCount(); i++) {
            node = (DefaultMutableTreeNode)visitorsRoot.getChildAt(i);

            if (node.getUserObject() instanceof PeerNodeClient) {
                p = (PeerNodeClient)node.getUserObject();

                if (!p.isEnabled() && !isFriend(p)) {
                    child = new DefaultMutableTreeNode(p);
                    insertNodeInto(child, visitorsNode, visitorsNode.getChildCount());
                }
            }
        }

        PeerDirectory.Peer p2;
        // Each banned peer is wrapped as-is under bannedNode in ban list order.
        for (i = 0; i < contactsPanel.getClientContext().getAccounts().getActiveAccount().getBanList().getPeerCount(); i++) {
            p2 = contactsPanel.getClientContext().getAccounts().getActiveAccount().getBanList().getPeer(i);
            insertNodeInto(new DefaultMutableTreeNode(p2), bannedNode, bannedNode.getChildCount());
        }
        contactsPanel.expandPath(new TreePath(onlineNode.getPath()));
        contactsPanel.expandPath(new TreePath(visitorsNode.getPath()));

        // From here on, ban list changes arrive through onPeerAdded, onPeerRemoved and
        // onPeerRenamed, and panel tree changes arrive through the tree model listener methods.
        contactsPanel.getClientContext().getAccounts().getActiveAccount().getBanList().addListener(this);
        contactsPanel.getTreeModel().addTreeModelListener(this);

        // The listener is created with this model and is not kept in a field.
        new NodeRenameListener(contactsPanel, this);
    }

    /**
     * Reapplies the default expansion of Online and Visitors, then reports every node under
     * rootNode as changed so that labels repaint.
     */
    public void reload() {
        contactsPanel.expandPath(new TreePath(onlineNode.getPath()));
        contactsPanel.expandPath(new TreePath(visitorsNode.getPath()));
        fireNodeChangedDeep(rootNode);
    }

    /**
     * Ranks sections by identity of their ContactGroup: Online 1, Visitors 2, Offline 3, Banned 4,
     * and 0 for any other group such as the root's.
     */
    private int sectionIndex(ContactGroup g) {
        int ret = 0;

        if (g == (ContactGroup)onlineNode.getUserObject())
            ret = 1;
        if (g == (ContactGroup)visitorsNode.getUserObject())
            ret = 2;
        if (g == (ContactGroup)offlineNode.getUserObject())
            ret = 3;
        if (g == (ContactGroup)bannedNode.getUserObject())
            ret = 4;

        return ret;
    }

    /**
     * Returns true when n1 ranks ahead of n2; sections compare by sectionIndex, client nodes by
     * recency, and anything else by lower-cased text.
     */
    public boolean compareNodes(DefaultMutableTreeNode n1, DefaultMutableTreeNode n2) {
        if (n1.getUserObject() instanceof ContactGroup &&
            n2.getUserObject() instanceof ContactGroup) {
            return (sectionIndex((ContactGroup)n1.getUserObject()) <
                    sectionIndex((ContactGroup)n2.getUserObject()));
        }
        if (n1.getUserObject() instanceof ClientTreeNode &&
                n2.getUserObject() instanceof ClientTreeNode) {
            ClientTreeNode u1 = (ClientTreeNode)n1.getUserObject();
            ClientTreeNode u2 = (ClientTreeNode)n2.getUserObject();

            long d1 = u1.getLastUpdate();
            long d2 = u2.getLastUpdate();
            // Nodes with a last update come before those without; for example, d1 = 0 and d2 = 5
            // gives false, d1 = 7 and d2 = 0 gives true, d1 = 7 and d2 = 5 gives true, and two
            // zeros fall back to comparing names.
            if (d1 == 0) {
                if (d2 > 0)
                    return false;
                else {
                    return n1.toString().toLowerCase().compareTo(n2.toString().toLowerCase()) < 0;
                }
            } else if (d2 == 0) {
                return true;
            }

            return (d1 > d2);
        }

        return n1.toString().toLowerCase().compareTo(n2.toString().toLowerCase()) < 0;
    }

    /**
     * The ban list reports only an index, so the node is located under bannedNode by that index;
     * an unknown index does nothing.
     */
    public synchronized void onPeerRemoved(int peerIndex) {
        DefaultMutableTreeNode node = findNodeByIndex(bannedNode, peerIndex);
        if (node != null) {
            removeNodeFromParent(node);
        }
    }

    public synchronized void onPeerAdded(PeerDirectory.Peer peer) {
        insertNodeInto(new DefaultMutableTreeNode(peer), bannedNode, bannedNode.getChildCount());
        if (bannedNode.getChildCount() == 1) {
        }
    }

    /**
     * After refreshing the node, its new text is passed with the index so that a properties view
     * for that peer can be closed.
     */
    public synchronized void onPeerRenamed(int peerIndex) {
        DefaultMutableTreeNode node = findNodeByIndex(bannedNode, peerIndex);
        if (node != null) {
            nodeChanged(node);
            contactsPanel.getClientContext().closeNodeProperties(peerIndex, node.toString());
        }
    }

    /**
     * queueEvent is given a kind code (0 changed, 1 structure, 2 inserted, 3 removed); when it
     * returns true the event is left to it and not handled now.
     */
    public synchronized void treeNodesChanged(TreeModelEvent event) {
        if (queueEvent(event, 0)) {
            return;
        }

        Object[] path = event.getPath();
        int pathLength = path.length;

        DefaultMutableTreeNode parent;
        DefaultMutableTreeNode node;

        int lastIdx = pathLength - 1;
        // The contacts' GenericTreeModel reports a changed node with that node's own path and no
        // children, so the path's last node is the changed one, and its user object decides what
        // is refreshed here.
        if (lastIdx >= 0 && path[lastIdx] instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)path[lastIdx];
            Object value = child.getUserObject();

            // Peers are located in the mirror by getType(), not by node identity, so only the
            // mirrored peer's row is refreshed.
            if (value instanceof PeerNodeClient || value instanceof SubscriberNode) {
                ClientTreeNode nodeInfo = (ClientTreeNode)value;

                parent = findPeerNode(rootNode, nodeInfo.getType());
                if (parent != null) {
                    nodeChanged(parent);
                }

            } else if (value instanceof UserEntry) {
                // The entry's peer is taken from its parent in the panel's tree, and the mirrored
                // entry is then found under that peer by id.
                UserEntry u = (UserEntry)value;
                PeerNodeClient parentPeer = (PeerNodeClient)
                                            ((DefaultMutableTreeNode)child.getParent()).getUserObject();

                parent = findPeerNode(rootNode, parentPeer.getType());

                if (parent != null) {
                    node = findChildGroup(parent, u.getId());
                    if (node != null) {
                        nodeChanged(node);
                    }
                }
            }
        }
    }

    /**
     * Structure changes are only offered to queueEvent; nothing else is rebuilt here.
     */
    public synchronized void treeStructureChanged(TreeModelEvent event) {
        if (queueEvent(event, 1)) {
            return;
        }
    }

    /**
     * Each inserted child is placed by its state: disabled peers go to Visitors, present peers to
     * Online, other peers to Offline, and user entries go under their mirrored peer.
     */
    public synchronized void treeNodesInserted(TreeModelEvent event) {
        if (queueEvent(event, 2)) {
            return;
        }

        Object[] children = event.getChildren();
        int i;
        DefaultMutableTreeNode parent,
                child;

        for (i = 0; i < children.length; i++) {
            if (children[i] instanceof DefaultMutableTreeNode) {
                child = (DefaultMutableTreeNode)children[i];
                Object value = child.getUserObject();

                if (value instanceof PeerNodeClient || value instanceof SubscriberNode) {
                    ClientTreeNode nodeInfo = (ClientTreeNode)value;

                    if (findPeerNode(rootNode, nodeInfo.getType()) != null) {
                        // Peers are matched by getType(). Once a mirror for that type exists,
                        // only this child is skipped and the rest of the event is still handled.
                        continue;
                    }

                    DefaultMutableTreeNode node;
                    ClientTreeNode n;
                    // A node parked by a ResortEvent removal is reused together with any entries
                    // it still holds, instead of building a fresh node.
                    Integer key = new Integer(nodeInfo.getType());
                    ContactTreeModel.NodeSelection s = (ContactTreeModel.NodeSelection)pendingPeers.get(key);
                    if (s != null) {
                        pendingPeers.remove(key);
                        node = s.node;
                        n = (ClientTreeNode)node.getUserObject();
                    } else {
                        n = nodeInfo;
                        node = new DefaultMutableTreeNode(n);
                    }

                    // A disabled peer that is expandable goes into no section, and any parked node
                    // for it has already been dropped from pendingPeers.
                    if (!n.isEnabled()) {
                        if (!n.isExpandable()) {
                            insertNodeInto(node, visitorsNode, visitorsNode.getChildCount());
                            if (visitorsNode.getChildCount() == 1) {
                                contactsPanel.expandPath(new TreePath(visitorsNode.getPath()));
                            }
                        }
                    } else if (n.isPresent()) {
                        insertNodeInto(node, onlineNode, onlineNode.getChildCount());
                        // Restores the expanded state recorded when the resort removed this peer.
                        if (s != null && s.selected) {
                            contactsPanel.expandPath(new TreePath(node.getPath()));
                        }
                        // A section is expanded when it gains its first child; Offline is not
                        // expanded this way.
                        if (onlineNode.getChildCount() == 1) {
                            contactsPanel.expandPath(new TreePath(onlineNode.getPath()));
                        }
                    } else {
                        // Clearing the last update makes offline peers sort by name after any peer
                        // that has a timestamp.
                        n.setLastUpdate(0);
                        insertNodeInto(node, offlineNode, offlineNode.getChildCount());
                        if (offlineNode.getChildCount() == 1) {
                        }
                    }
                } else if (value instanceof UserEntry) {
                    UserEntry u = (UserEntry)value;
                    PeerNodeClient parentPeer = (PeerNodeClient)
                                                ((DefaultMutableTreeNode)child.getParent()).getUserObject();

                    parent = findPeerNode(rootNode, parentPeer.getType());

                    // With no mirrored peer, break ends the loop, so later children in the same
                    // event are not handled.
                    if (parent == null) {
                        break;
                    }
                    DefaultMutableTreeNode node = findChildGroup(parent, u.getId());
                    if (node == null) {
                        insertNodeInto(new DefaultMutableTreeNode(u), parent, parent.getChildCount());
                        if (parent.getChildCount() == 1) {
                            boolean isExpanded = false;

                            // re-expand the peer if it was expanded when its last entry was removed shortly before
                            if (!isExpanded) {
                                // The stored time is consumed either way, so it can trigger at
                                // most one re-expansion.
                                Long time = (Long)expandTimes.get(parent);
                                if (time != null) {
                                    isExpanded = System.currentTimeMillis() - time.longValue() < EXPAND_DELAY_MS;
                                    expandTimes.remove(parent);
                                }
                            }

                            if (isExpanded) {
                                contactsPanel.expandPath(new TreePath(parent.getPath()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Peer removals delete the mirrored node, and entry removals delete the matching child under
     * the mirrored peer, noting the time if that peer was expanded.
     */
    public synchronized void treeNodesRemoved(TreeModelEvent event) {
        if (queueEvent(event, 3)) {
            return;
        }

        Object[] children = event.getChildren();
        int i;
        DefaultMutableTreeNode parent,
                child;

        for (i = 0; i < children.length; i++) {
            if (children[i] instanceof DefaultMutableTreeNode) {
                child = (DefaultMutableTreeNode)children[i];
                Object value = child.getUserObject();

                if (value instanceof PeerNodeClient || value instanceof SubscriberNode) {
                    ClientTreeNode nodeInfo = (ClientTreeNode)value;

                    DefaultMutableTreeNode node =
                            findNodeByUserObject(rootNode, nodeInfo);

                    if (node != null) {
                        // Only resort removals are parked, keyed by type with the current expanded
                        // state, so the insert that follows can reuse the node; plain removals
                        // discard it.
                        if (event instanceof GenericTreeModel.ResortEvent) {
                            pendingPeers.put(new Integer(nodeInfo.getType()),
                                             new ContactTreeModel.NodeSelection(node, contactsPanel.isExpanded(new TreePath(node.getPath()))));
                        }
                        parent = (DefaultMutableTreeNode)child.getParent();
                        removeNodeFromParent(node);
                    }
                } else if (value instanceof UserEntry) {
                    UserEntry u = (UserEntry)value;

                    PeerNodeClient peerNode = u.getClient();
                    parent = findNodeByUserObject(rootNode, peerNode);

                    if (parent == null) {
                        continue;
                    }
                    DefaultMutableTreeNode node = findChildGroup(parent, u.getId());
                    if (node != null) {
                        // Only the removal of a peer's last entry is recorded, and only while that
                        // peer is expanded, so that treeNodesInserted can restore the expansion
                        // within EXPAND_DELAY_MS.
                        if (parent.getChildCount() == 1) {

                            if (contactsPanel.isExpanded(new TreePath(parent.getPath()))) {
                                expandTimes.put(parent, new Long(System.currentTimeMillis()));
                            }
                        }
                        removeNodeFromParent(node);
                    }
                }
            }
        }
    }
}
