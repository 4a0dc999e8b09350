/*
 * Builds and owns the peer and contact tree. It is a fixed skeleton of ClientTreeNode groups under
 * the world node, wrapped in a GenericTreeModel that also uses this class as its NodeComparator.
 * Nodes are found by numeric type, scanning a snapshot of the synchronized nodes list. The first
 * node of a type that can have children carries the ClientEntryList of zone entries. Adding or
 * removing entries there posts ZoneEvent ZONE_ADDED or ZONE_REMOVED through the server's event
 * handler. A connecting thread whose type has no node gets a disabled placeholder under the
 * anonymous node. That placeholder is removed again on disconnect.
 */
package qnext.client.user;

import com.zalrelix.skin.GenericTreeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.events.ZoneEvent;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;

public class PeerTreeModel
    implements GenericTreeModel.NodeComparator
{

    public static final int DEFAULT_TIMEOUT_MS = 60000;
    public static final int NODE_TIMEOUT_MS = 60000;
    private ClientTreeNode worldNode;
    private ClientTreeNode protocolsNode;
    private ClientTreeNode browsersNode;
    private ClientTreeNode peersNode;
    private ClientTreeNode onlineNode;
    private ClientTreeNode friendsNode;
    private ClientTreeNode proxiesNode;
    private ClientTreeNode anonymousNode;
    private GenericTreeModel treeModel;
    private List nodes;
    private Account client;
    private String offlineText;

    public PeerTreeModel(Account parent)
    {
        // The skeleton is world, holding browsers, protocols and peers. Peers holds anonymous,
        // anonymous holds proxies and friends, and friends holds online. Every skeleton node
        // except proxies is marked selected, which makes compareNodes sort them ahead of
        // unselected siblings.
        worldNode = new ClientTreeNode(this, "World_Network", -100, 3);
        protocolsNode = new ClientTreeNode(this, "Protocols", -107, 2);
        browsersNode = new ClientTreeNode(this, "Browsers", -101, 10);
        peersNode = new ClientTreeNode(this, "Peers", -102, 6);
        onlineNode = new ClientTreeNode(this, "Online", -104, 134);
        friendsNode = new ClientTreeNode(this, "Friends", -106, 6);
        proxiesNode = new ClientTreeNode(this, "Proxies", -108, 130);
        anonymousNode = new ClientTreeNode(this, "Anonymous", -105, 6);
        treeModel = new GenericTreeModel(worldNode.getTreeNode(), this);
        nodes = Collections.synchronizedList(new ArrayList());
        client = null;
        offlineText = null;
        treeModel.setImmediateMode(false);
        // client is set before the addNodeChild calls below, so they can already reach the
        // server's peer manager when the account has a connection.
        client = parent;
        worldNode.setSelected(true);
        browsersNode.setSelected(true);
        peersNode.setSelected(true);
        onlineNode.setSelected(true);
        anonymousNode.setSelected(true);
        friendsNode.setSelected(true);
        protocolsNode.setSelected(true);
        nodes.add(worldNode);
        addNodeChild(worldNode, browsersNode);
        addNodeChild(worldNode, protocolsNode);
        addNodeChild(worldNode, peersNode);
        addNodeChild(peersNode, anonymousNode);
        addNodeChild(anonymousNode, proxiesNode);
        addNodeChild(anonymousNode, friendsNode);
        addNodeChild(friendsNode, onlineNode);
    }

    public List getNodes()
    {
        return nodes;
    }

    public QNextServer getServer()
    {
        if(client != null)
            return client.getConnection();
        else
            return null;
    }

    /**
     * The string-table lookup is cached after the first non-null result. While the server or the
     * entry is missing, the method returns "" and tries again on the next call.
     */
    public String getOfflineText()
    {
        if(offlineText == null)
        {
            QNextServer server = getServer();
            if(server != null)
                offlineText = server.skin.findStringTableEntry("protocol.state.Offline");
        }
        return offlineText != null ? offlineText : "";
    }

    /**
     * The name matters only for type -103. For any other type, or when name is null, the first
     * node of the type is returned. For example, findNode(-103, "bob") skips -103 nodes whose
     * names differ from bob, ignoring case.
     */
    public ClientTreeNode findNode(int type, String name)
    {
        Object elements[] = nodes.toArray();
        for(int i = 0; i < elements.length; i++)
        {
            ClientTreeNode node = (ClientTreeNode)elements[i];
            if(node.getType() != type)
                continue;
            if(name == null || type != -103)
                return node;
            if(node.getName().equalsIgnoreCase(name))
                return node;
        }

        return null;
    }

    public ClientTreeNode findFirstNode(int type)
    {
        return findNode(type, null);
    }

    public ClientTreeNode findNode(int type) { return findNode(type, null); }
    public ClientTreeNode findPeerNode(int type) { return findNode(type, null); }
    public ClientTreeNode getNode(int type) { return findNode(type, null); }
    public ClientTreeNode findChild(int type, String name) { return findNode(type, name); }
    public ArrayList findNodes(int type) { return getNodesOfType(type); }
    public ArrayList getNodesByGroup(int type) { return getNodesOfType(type); }
    /** The top of the contact list: the friends node, which holds the groups. */
    public ClientTreeNode getRootNode() { return friendsNode; }
    /** The node under which a contact shows while it is online. */
    public ClientTreeNode getRootId() { return onlineNode; }
    public ClientTreeNode getEveryoneNode() { return anonymousNode; }
    public GenericTreeModel getTree() { return treeModel; }
    public String getOfflineStatus() { return getOfflineText(); }
    public boolean addNode(ClientTreeNode parent, ClientTreeNode child) { return addNodeChild(parent, child); }
    public boolean addChild(ClientTreeNode parent, ClientTreeNode child) { return addNodeChild(parent, child); }
    public boolean removeNode(ClientTreeNode parent, ClientTreeNode child) { return insertNode(parent, child); }
    /** The zones that the thread (any thread, when null) brought to the nodes of the type are taken off them. */
    public void removePresence(int type, PeerThread thread) { bindThread(type, thread); }
    public void addEntry(int type, ClientEntry entry) { addEntryToNodes(type, entry); }
    public void updateZoneStatus(int type, int status, String name) { updateNodeLabels(type, status, name); }
    public void setTypeConnected(int type, boolean connected) { refreshNodes(type, connected); }
    public void refresh() { touchAllNodes(); }
    public ArrayList getPeerList(boolean includeDisabled, boolean peersOnly) { return collectNodesUnfiltered(includeDisabled, peersOnly); }
    public ArrayList getPeers(boolean includeDisabled, boolean peersOnly) { return collectNodesUnfiltered(includeDisabled, peersOnly); }

    /** The contacts that are online. */
    public ArrayList getOnlinePeers(boolean includeDisabled, boolean peersOnly)
    {
        ArrayList online = new ArrayList();
        ArrayList all = collectNodesUnfiltered(includeDisabled, peersOnly);
        for(int i = 0; i < all.size(); i++)
            if(((ClientTreeNode)all.get(i)).isPresent())
                online.add(all.get(i));
        return online;
    }

    /**
     * Iterates over a toArray snapshot, so nodes added or removed concurrently do not disturb the
     * scan.
     */
    public ArrayList getNodesOfType(int type)
    {
        ArrayList found = new ArrayList();
        Object elements[] = nodes.toArray();
        for(int i = 0; i < elements.length; i++)
        {
            ClientTreeNode node = (ClientTreeNode)elements[i];
            if(node.getType() == type)
                found.add(node);
        }

        return found;
    }

    /**
     * A non-group node is skipped when any earlier node in the snapshot has its type, so each such
     * type contributes only its first node. Group nodes are never skipped this way. When
     * includeGroupNodes is true, only nodes that can have children pass. A node is then kept if
     * includeDisabled is set, if it is enabled, or if it is expandable and includeAll is set.
     */
    public ArrayList collectNodes(boolean includeDisabled, boolean includeGroupNodes, boolean includeAll)
    {
        ArrayList items = new ArrayList();
        Object elements[] = nodes.toArray();
        for(int i = 0; i < elements.length; i++)
        {
            ClientTreeNode node = (ClientTreeNode)elements[i];
            boolean isDupe = false;
            if(!node.isGroupNode())
            {
                for(int x = 0; x < i; x++)
                    if(node.getType() == ((ClientTreeNode)elements[x]).getType())
                    {
                        isDupe = true;
                        break;
                    }

            }
            if(isDupe)
                continue;
            if(!includeGroupNodes || node.canHaveChildren())
                if(includeDisabled || node.isEnabled() || node.isExpandable() && includeAll)
                    items.add(node);
        }

        return items;
    }

    public ArrayList collectNodesUnfiltered(boolean includeDisabled, boolean includeGroupNodes)
    {
        return collectNodes(includeDisabled, includeGroupNodes, false);
    }

    public int getNodeCount()
    {
        return nodes.size();
    }

    public GenericTreeModel getTreeModel()
    {
        return treeModel;
    }

    public ClientTreeNode getWorldNode()
    {
        return worldNode;
    }

    public ClientTreeNode getProtocolsNode()
    {
        return protocolsNode;
    }

    public ClientTreeNode getProxiesNode()
    {
        return proxiesNode;
    }

    public ClientTreeNode getPeersNode()
    {
        return peersNode;
    }

    public ClientTreeNode getOnlineNode()
    {
        return onlineNode;
    }

    public ClientTreeNode getAnonymousNode()
    {
        return anonymousNode;
    }

    public ClientTreeNode getFriendsNode()
    {
        return friendsNode;
    }

    public ClientTreeNode getBrowsersNode()
    {
        return browsersNode;
    }

    /**
     * The status is clamped first. Each node of the type that can have children must be a
     * PeerNodeClient. It receives the status and name, and nodeChanged lets the view redraw it.
     */
    public void updateNodeLabels(int type, int status, String name)
    {
        status = Account.clampStatus(status);
        ArrayList e = getNodesOfType(type);
        for(int i = 0; i < e.size(); i++)
        {
            ClientTreeNode node = (ClientTreeNode)e.get(i);
            if(!node.canHaveChildren())
                continue;
            ((PeerNodeClient)node).setStatus(status, name);
            getTreeModel().nodeChanged(node.getTreeNode());
        }

    }

    /**
     * Recurses depth-first, so every descendant is updated before the node itself.
     */
    public void setNodeChildrenState(ClientTreeNode startNode, int status, boolean enabled)
    {
        Object elements[] = startNode.getChildren();
        for(int i = 0; i < elements.length; i++)
            setNodeChildrenState((ClientTreeNode)elements[i], status, enabled);

        startNode.details.setState(status, enabled);
    }

    /**
     * Whether the id was already known is read once, from the node at index 0, before it adds
     * anything. ZONE_ADDED is posted only when the id was new there, whatever tryAddEntry returns.
     * The entry is then offered to every node of the type that can have children.
     */
    public void addEntryToNodes(int type, ClientEntry entry)
    {
        boolean knewEntry = false;
        ArrayList e = getNodesOfType(type);
        for(int i = 0; i < e.size(); i++)
        {
            ClientTreeNode node = (ClientTreeNode)e.get(i);
            if(!node.canHaveChildren())
                continue;
            if(i == 0)
                knewEntry = ((PeerNodeClient)node).status.findEntryById(entry.getId()) != null;
            ((PeerNodeClient)node).status.tryAddEntry(entry);
        }

        if(!knewEntry)
            getServer().eventHandler.postEvent(new ZoneEvent(type, entry.getId(), ZoneEvent.ZONE_ADDED));
    }

    /**
     * Distinct entries are snapshotted before the removal. The thread's entries are then removed
     * from every capable node. Ids that the last capable node no longer holds get ZONE_REMOVED.
     * For example, with earlier ids {3, 4}, where only this thread supplied 3 and another also
     * supplied 4, only 3 is reported. No events are posted when the snapshot is null.
     */
    public void bindThread(int type, PeerThread thread)
    {
        ArrayList previous = getEntries(type);
        ArrayList e = getNodesOfType(type);
        PeerNodeClient main = null;
        for(int i = 0; i < e.size(); i++)
        {
            ClientTreeNode node = (ClientTreeNode)e.get(i);
            if(!node.canHaveChildren())
                continue;
            main = (PeerNodeClient)node;
            main.status.removeThreadEntries(thread);
        }

        if(previous != null && main != null)
        {
            for(int i = 0; i < previous.size(); i++)
            {
                ClientEntry currentEntry = (ClientEntry)previous.get(i);
                if(main.status.findEntryById(currentEntry.getId()) == null)
                    getServer().eventHandler.postEvent(new ZoneEvent(type, currentEntry.getId(), ZoneEvent.ZONE_REMOVED));
            }

        }
    }

    /**
     * Only the first node of the type is consulted. The result is null when there is none, when it
     * cannot have children, or when its client is not ready.
     */
    public ArrayList getEntries(int type)
    {
        ArrayList e = getNodesOfType(type);
        if(e.size() > 0)
        {
            ClientTreeNode node = (ClientTreeNode)e.get(0);
            if(node.canHaveChildren())
                return ((PeerNodeClient)node).status.getDistinctEntries();
        }
        return null;
    }

    /**
     * Every node gets the same timestamp, which restarts the age that refreshNodes measures.
     */
    public final void touchAllNodes()
    {
        long now = System.currentTimeMillis();
        Object elements[] = nodes.toArray();
        for(int i = 0; i < elements.length; i++)
        {
            ClientTreeNode node = (ClientTreeNode)elements[i];
            node.setCreatedTime(now);
        }

    }

    /**
     * A node untouched for at least 60000 ms starts highlighting when reset is true and the
     * account's hilite setting is on. For example, a node touched at t and refreshed at t+61000
     * highlights. Every node of the type is restamped either way.
     */
    public final void refreshNodes(int type, boolean reset)
    {
        ArrayList e = getNodesOfType(type);
        long now = System.currentTimeMillis();
        for(int i = 0; i < e.size(); i++)
        {
            ClientTreeNode node = (ClientTreeNode)e.get(i);
            if(reset && now - node.getCreatedTime() >= 60000L && client.isHilite())
                node.startHighlight(now);
            node.setCreatedTime(now);
        }

    }

    /**
     * With createNodes set, each existing node of the type learns about the thread. A placeholder
     * is considered only when no node of the type exists or forceCreate is set. It takes its label
     * from the skin entry node.unknown and its id from the thread's node id, and starts disabled.
     */
    public void registerThread(int type, PeerThread thread, boolean createNodes, boolean forceCreate)
    {
        ArrayList e = getNodesOfType(type);
        if(createNodes)
            for(int i = 0; i < e.size(); i++)
                ((ClientTreeNode)e.get(i)).presence.onThreadConnected(thread);

        if(e.size() == 0 || forceCreate)
        {
            // A further connection of the uid joins the placeholder it already has.
            ClientTreeNode known = getAnonymousNode().findChildByType(type);
            if(known != null)
            {
                known.presence.onThreadConnected(thread);
                return;
            }
            String name = getServer().skin.findStringTableEntry("node.unknown");
            PeerNodeClient node = new PeerNodeClient(this, name, thread.getNodeId(), 0);
            node.setEnabled(false);
            addNodeChild(getAnonymousNode(), node);
            node.presence.onThreadConnected(thread);
        }
    }

    /**
     * Every node of the type drops the thread. A first node that is disabled and not expandable,
     * such as the placeholder from registerThread, is then detached. That happens at once for the
     * main pipe, and otherwise only when the first node has no threads left.
     */
    public void unregisterThread(int type, PeerThread thread)
    {
        ArrayList e = getNodesOfType(type);
        for(int i = 0; i < e.size(); i++)
        {
            ClientTreeNode node = (ClientTreeNode)e.get(i);
            node.presence.onThreadDisconnected(thread);
        }

        ClientTreeNode node = findFirstNode(type);
        if(node != null && !node.isEnabled() && !node.isExpandable())
            if(thread.isMainPipe())
                insertNode(node.getParent(), node);
            else
            if(getFirstNodeState(type) == 0)
                insertNode(node.getParent(), node);
    }

    /**
     * Counts the threads of the first node of the type, or returns 0 when there is none.
     */
    private int getFirstNodeState(int type)
    {
        ArrayList e = getNodesOfType(type);
        if(e.size() > 0)
            return ((ClientTreeNode)e.get(0)).presence.getThreadCount();
        else
            return 0;
    }

    public Object[] getNodeData(int type)
    {
        ArrayList e = getNodesOfType(type);
        if(e.size() > 0)
            return ((ClientTreeNode)e.get(0)).getPresenceNode();
        else
            return null;
    }

    /**
     * Returns true when node1 sorts before node2. UserEntry objects compare by text alone.
     * Otherwise selected nodes come first, then type -103, then present nodes, then the rest, with
     * ties ordered by case-sensitive toString comparison. For example, a selected "b" precedes an
     * unselected "a". Both nodes must hold the same kind of user object. Any other kind of user
     * object throws IllegalArgumentException.
     */
    public boolean compareNodes(DefaultMutableTreeNode node1, DefaultMutableTreeNode node2)
    {
        if(node1.getUserObject() instanceof UserEntry)
            return node1.toString().compareTo(node2.toString()) < 0;
        if(!(node1.getUserObject() instanceof ClientTreeNode))
            throw new IllegalArgumentException((new StringBuffer()).append("Unknown Class Type: ").append(node1.getClass()).toString());
        ClientTreeNode uo1 = (ClientTreeNode)node1.getUserObject();
        ClientTreeNode uo2 = (ClientTreeNode)node2.getUserObject();
        if(uo1.isSelected())
        {
            if(!uo2.isSelected())
                return true;
            else
                return node1.toString().compareTo(node2.toString()) < 0;
        }
        if(uo2.isSelected())
            return false;
        if(uo1.getType() == -103)
        {
            if(uo2.getType() != -103)
                return true;
            else
                return node1.toString().compareTo(node2.toString()) < 0;
        }
        if(uo2.getType() == -103)
            return false;
        if(uo1.isPresent())
        {
            if(!uo2.isPresent())
                return true;
            else
                return node1.toString().compareTo(node2.toString()) < 0;
        }
        if(uo2.isPresent())
            return false;
        if(uo2.getType() == -103)
            return false;
        else
            return node1.toString().compareTo(node2.toString()) < 0;
    }

    /**
     * The peer manager refreshes the child's type only after a successful add and only while the
     * account has a server.
     */
    public boolean addNodeChild(ClientTreeNode parent, ClientTreeNode child)
    {
        boolean ok = parent.addChild(child);
        if(ok && getServer() != null)
            getServer().getPeerManager().refreshType(child.getType());
        return ok;
    }

    public boolean addNodeChildExpanded(ClientTreeNode parent, ClientTreeNode child, boolean force)
    {
        // The lookup runs before the add, so it finds the type's existing first node rather than
        // the new child. It is null when the type had no node, and then no thread update runs.
        ClientTreeNode peerChecker = findFirstNode(child.getType());
        boolean ok = addNodeChild(parent, child);
        if(peerChecker != null && ok && peerChecker.canHaveChildren() && force && peerChecker != null)
            peerChecker.presence.updateThreads(true, true);
        return ok;
    }

    /**
     * Detaches child from parent through removeChild. On success, it asks the peer manager to
     * refresh the child's type, as addNodeChild does.
     */
    public boolean insertNode(ClientTreeNode parent, ClientTreeNode child)
    {
        boolean ok = parent.removeChild(child);
        if(ok && getServer() != null)
            getServer().getPeerManager().refreshType(child.getType());
        return ok;
    }
}
