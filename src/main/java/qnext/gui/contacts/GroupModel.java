package qnext.gui.contacts;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.SkinFrame;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerDirectory;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;
import qnext.client.user.SubscriberNode;
import qnext.client.user.UserEntry;

/**
 * GroupModel class provides the model for Group
 * folders of the contacts manager. Items can only be managed through drag and
 * drop.
 */
public final class GroupModel extends ContactTreeModel implements PeerDirectory.PeerListener
{
    /**
     * Key under which this model identifies its groups, returned by getGroupKey.
     */
    public static final String GROUP_KEY = "group"; //$NON-NLS-1$

    private static final boolean ALLOW_DRAG = false;

    private static final boolean SORT_ENABLED = false;

    private static final boolean SHOW_STATUS = false;

    private DefaultMutableTreeNode visitorsNode = null;

    private DefaultMutableTreeNode bannedNode = null;

    private ContactGroup onlineFolder = null;

    private ContactGroup offlineFolder = null;

    /**
     * Maps a ClientTreeNode to the NodeSelection saved when its node was removed by a resort. The
     * entry is taken back out when the same object is inserted again, so the node and its expanded
     * state are reused.
     */
    private Hashtable removedNodes = new Hashtable();

    /**
     * Maps a client's tree node to the time in milliseconds when its last UserEntry child was
     * removed while the client was expanded.
     */
    private Hashtable lastCollapsedTimes = new Hashtable();

    /**
     * A client that gets a new first entry within this many milliseconds of losing its last one is
     * expanded again. For example, removal at t=10000 and insertion at t=11500 gives 1500 < 2000,
     * so it expands.
     */
    private static final int EXPAND_DELAY_MS = 2000;

    /**
     * Create a new GroupModel instance.
     * 
     * @param treePanel the ContactsPanel
     * @param frame the skin frame
     * @param rnode the root node of the model
     */
    public GroupModel(ContactTree treePanel, SkinFrame frame, DefaultMutableTreeNode rnode)
    {
        super(treePanel, frame, rnode);
        setSortInterface(this);
        // Visitors and banned are tree nodes owned by this model. Online and offline are shared
        // ContactGroup objects that every client's folder node wraps, so lookups and labelOrder
        // find them by identity.
        visitorsNode = new DefaultMutableTreeNode(new ContactGroup("Visitors", false)); //$NON-NLS-1$
        bannedNode = new DefaultMutableTreeNode(new ContactGroup("Banned", false)); //$NON-NLS-1$
        onlineFolder = new ContactGroup("Online", true); //$NON-NLS-1$
        offlineFolder = new ContactGroup("Offline", true); //$NON-NLS-1$
        // Without a frame the groups keep the literal names given above.
        if (frame != null)
        {
            ((ContactGroup) rnode.getUserObject()).setLabel(frame.getSkin().findStringTableEntry("node.label.root")); //$NON-NLS-1$
            ((ContactGroup) visitorsNode.getUserObject()).setLabel(frame.getSkin().findStringTableEntry("node.label.visitors")); //$NON-NLS-1$
            ((ContactGroup) bannedNode.getUserObject()).setLabel(frame.getSkin().findStringTableEntry("node.label.banned")); //$NON-NLS-1$
            onlineFolder.setLabel(frame.getSkin().findStringTableEntry("node.label.online")); //$NON-NLS-1$
            offlineFolder.setLabel(frame.getSkin().findStringTableEntry("node.label.offline")); //$NON-NLS-1$
        }
        // Visitors and banned are appended after any children the root already has.
        insertNodeInto(visitorsNode, rnode, rnode.getChildCount());
        insertNodeInto(bannedNode, rnode, rnode.getChildCount());
    }
    
    private PeerTreeModel peerTree()
    {
        return contactsPanel.getClientContext().getAccounts().getActiveAccount().getPeerTree();
    }

    public String getGroupKey()
    {
    	return GROUP_KEY;
    }

    public boolean isFiltered()
    {
    	return true;
    }
					
    /**
     * Dispatch a peer being dropped on a Remote node.
     * 
     * @param droppingNode the node being dragged and dropped
     * @param targetNode the remote node for the drop target
     * @param isMove true if the node should be moved, false if the node should be copied
     * @return true if move completed, false if not
     */
    private boolean dropPeerOn(DefaultMutableTreeNode droppingNode, DefaultMutableTreeNode targetNode, boolean isMove)
    {
        PeerNodeClient droppedPeer = (PeerNodeClient) droppingNode.getUserObject();
        if (targetNode.getUserObject() instanceof ClientTreeNode)
        {
            ClientTreeNode dropOverClientNode = (ClientTreeNode) targetNode.getUserObject();
            // Dropping a peer onto one of its own ancestors is refused.
            if (droppedPeer.isDescendantOf(dropOverClientNode))
            {
                return false;
            }
            if (dropOverClientNode.isClient())
            {
                // An enabled peer being moved and any other drop start refreshes with different
                // action codes.
                if (isMove && droppedPeer.isEnabled())
                {
                    new NodeRefreshThread(contactsPanel, droppedPeer, null, dropOverClientNode, null,
                        16).start();
                }
                else
                {
                    new NodeRefreshThread(contactsPanel, droppedPeer, null, dropOverClientNode, null,
                        15).start();
                }
                return true;
            }
        }
        else if (targetNode.getUserObject() instanceof ContactGroup)
        {
            if (targetNode == visitorsNode)
            {
                // If the 0x20 flag bit is set or the peer is disabled, no refresh starts, but the
                // drop still reports true.
                if ((droppedPeer.getFlags() & 0x20) == 
                	0)
                {
					if (droppedPeer.isEnabled())
						new NodeRefreshThread(contactsPanel, droppedPeer, null, null, null,
							1).start();
                }
                return true;
            }
            else if (targetNode == bannedNode)
            {
                // The local user is never banned, yet the drop still reports true.
                if (droppedPeer.getUserId() != contactsPanel.getClientContext().getActiveUid())
                {
                    new NodeRefreshThread(contactsPanel, droppedPeer, null, null, null,
                        5).start();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatch a Banned peer being dropped onto a client or group
     * @param droppingNode the node being dragged and dropped
     * @param targetNode the node being dropped on
     * @param isMove true if this is a move operation
     * @return true if the move succeeded, false if not
     */
    private boolean dropBannedOn(DefaultMutableTreeNode droppingNode, DefaultMutableTreeNode targetNode, boolean isMove)
    {
        // Banned entries can be dropped only onto a client or the visitors group. Any other target
        // returns false.
        PeerDirectory.Peer droppedName = (PeerDirectory.Peer) droppingNode.getUserObject();
        if (targetNode.getUserObject() instanceof ClientTreeNode)
        {
            ClientTreeNode clientNode = (ClientTreeNode) targetNode.getUserObject();
            if (clientNode.isClient())
            {
                new NodeRefreshThread(contactsPanel, null, droppedName, clientNode, null, 
                    17).start();
                return true;
            }
        }
        else if (targetNode.getUserObject() instanceof ContactGroup)
        {
            if (targetNode == visitorsNode)
            {
                new NodeRefreshThread(contactsPanel, null, droppedName, null, null,
                    6).start();
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatch a Friend being dropped onto a client
     * @param droppingNode the node being dragged and dropped
     * @param targetNode the node being dropped on
     * @return true if the move succeeded, false if not
     */
    private boolean dropFriendOn(DefaultMutableTreeNode droppingNode, DefaultMutableTreeNode targetNode)
    {
        SubscriberNode droppedName = (SubscriberNode) droppingNode.getUserObject();
        // The error sound plays only when the target is not a ClientTreeNode. A non-client
        // ClientTreeNode fails silently.
        if (targetNode.getUserObject() instanceof ClientTreeNode)
        {
            ClientTreeNode clientNode = (ClientTreeNode) targetNode.getUserObject();
            if (clientNode.isClient())
            {
                new ContactRequest(contactsPanel, clientNode, droppedName, 
                	ContactTree.ACTION_MOVE_TO_GROUP).start();
                return true;
            }
        }
        else
        {
            SoundEffects.play("error"); //$NON-NLS-1$
        }

        return false;
    }

    /**
     * Accept moving a node based upon the node being dropped and the node to be
     * dropped on.
     * @param droppingNode the node being dragged and dropped
     * @param targetNode the node being dropped on
     * @param isMove true if this is a move operation
     * @return true if the move succeeded, false if not
     */
    public boolean moveNode(DefaultMutableTreeNode droppingNode, DefaultMutableTreeNode targetNode, boolean isMove)
    {
        // The target is first raised to its owning client, visitors or banned node, so a drop on
        // any descendant counts as a drop on that owner.
        DefaultMutableTreeNode dropIntoNode = findOwnerNode(targetNode);
        if (dropIntoNode != null)
        {
            // Dispatch depends on the type of the dragged user object. Any other type is rejected.
            if (droppingNode.getUserObject() instanceof PeerNodeClient)
            {
                return dropPeerOn(droppingNode, dropIntoNode, isMove);
            }
            else if (droppingNode.getUserObject() instanceof PeerDirectory.Peer)
            {
                return dropBannedOn(droppingNode, dropIntoNode, isMove);
            }
            else if (droppingNode.getUserObject() instanceof SubscriberNode)
            {
                return dropFriendOn(droppingNode, dropIntoNode);
            }
        }
        return false;
    }

    /**
     * Find the owner node (server or client folder) for a node that is being dropped on
     * @param droppedNode the node being moved
     * @return the owner node for the dragged node
     */
    public DefaultMutableTreeNode findOwnerNode(DefaultMutableTreeNode droppedNode)
    {
        if (droppedNode != null)
        {
            // Walks up through the ancestors. Reaching the top without meeting a client, visitors
            // or banned node gives null.
            for (;;)
            {
                if (droppedNode.getUserObject() instanceof ClientTreeNode && ((ClientTreeNode) droppedNode.getUserObject()).isClient())
                {
                    // dropped on a server node
                    break;
                }
                if (droppedNode == visitorsNode || droppedNode == bannedNode)
                {
                	// dropped on the visitors or banned node
                    break;
                }
                droppedNode = (DefaultMutableTreeNode) droppedNode.getParent();
                if (droppedNode == null) return null;
            }
            return droppedNode;
        }
        return null;
    }
    
    /**
     * Removes the friend for every SubscriberNode in the subtree, including the node itself, depth
     * first. A null node does nothing.
     */
    private void removeFriendsUnder(DefaultMutableTreeNode node)
    {
    	if (node != null)
    	{
	    	if (node.getUserObject() instanceof SubscriberNode)
	    	{
	    		SubscriberNode subNode = (SubscriberNode) node.getUserObject();
	    		subNode.getSubscriber().getClient().removeFriend(subNode.getUserId(), true);
	    	}
	    	for (int i = 0; i < node.getChildCount(); i++)
	    		removeFriendsUnder((DefaultMutableTreeNode) node.getChildAt(i));
    	}
    }
    
    public void removeItem(Object item)
    {
    	// If no node holds the item, the null guard in removeFriendsUnder makes this a no-op.
    	DefaultMutableTreeNode treeNode = findNodeByUserObject(rootNode, item);
    	removeFriendsUnder(treeNode);
    }
    
    /**
     * Copy the client and peer nodes found under peerNode into this model.
     */
    private void addPeersUnder(DefaultMutableTreeNode peerNode,
    						   DefaultMutableTreeNode parentNode,
    						   DefaultMutableTreeNode onlineFolder,
    						   DefaultMutableTreeNode offlineFolder)
    {
        // Peers that are selected are skipped together with their whole subtree. Non-client peers
        // found at the top level, where both folders are null, are not copied.
        for (int i = 0; i < peerNode.getChildCount(); i++)
        {
            DefaultMutableTreeNode userNode = (DefaultMutableTreeNode) peerNode.getChildAt(i);
            Object obj = userNode.getUserObject();
            if (obj instanceof ClientTreeNode)
            {
                ClientTreeNode peer = (ClientTreeNode) obj;
                if (!peer.isSelected())
                {
                    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(peer);
                    if (peer.isClient())
                    {
                    	// create client
                        insertNodeInto(treeNode, parentNode, parentNode.getChildCount());
                        DefaultMutableTreeNode theOnlineFolder = new DefaultMutableTreeNode(this.onlineFolder);
                        insertNodeInto(theOnlineFolder, treeNode, treeNode.getChildCount());
                        DefaultMutableTreeNode theOfflineFolder = new DefaultMutableTreeNode(this.offlineFolder);
                        insertNodeInto(theOfflineFolder, treeNode, treeNode.getChildCount());
                        addPeersUnder(userNode, treeNode, theOnlineFolder, theOfflineFolder);
                    }else if (peer.isOnline())
                    {
                    	// add online user
                    	if (onlineFolder != null)
                    		insertNodeInto(treeNode, onlineFolder, onlineFolder.getChildCount());
                    }else
                    {
                    	// add offline user
                    	if (offlineFolder != null)
                    		insertNodeInto(treeNode, offlineFolder, offlineFolder.getChildCount());
                    }
                }
            }
        }
    }

	/**
	 * Add the contacts, visitors and banned peers to the user interface.
	 */
    public synchronized void accept(Object theQuery)
    {
    	// The query argument is not used. The contacts subtree from the session is copied starting
    	// at the root.
    	addPeersUnder(peerTree().getFriendsNode().getTreeNode(),
    				  rootNode, null, null);
    	
    	// add visitors
        DefaultMutableTreeNode visitors  = peerTree().getAnonymousNode().getTreeNode();
        for (int i = 0; i < visitors.getChildCount(); i++)
        {
            Object obj = ((DefaultMutableTreeNode) visitors.getChildAt(i)).getUserObject();
            if (obj instanceof PeerNodeClient)
            {
                PeerNodeClient peer = (PeerNodeClient) obj;
                // Only peers that are not enabled, and no friend's, are listed as visitors.
                if (!peer.isEnabled() && !isFriend(peer))
                    insertNodeInto(new DefaultMutableTreeNode(peer), visitorsNode, visitorsNode.getChildCount());
            }
        }
        
        // add banned users
        for (int i = 0; i < contactsPanel.getClientContext().getAccounts().getActiveAccount().getBanList().getPeerCount(); i++)
		{
			// Banned peers are appended in directory index order. onPeerRemoved and onPeerRenamed
			// rely on child position matching that index.
			PeerDirectory.Peer peer = contactsPanel.getClientContext().getAccounts().getActiveAccount().getBanList().getPeer(i);
			insertNodeInto(new DefaultMutableTreeNode(peer), bannedNode,
						   bannedNode.getChildCount());
		}
        contactsPanel.expandPath(new TreePath(visitorsNode.getPath()));
        // Listeners are registered only after the snapshot has been copied.
        contactsPanel.getClientContext().getAccounts().getActiveAccount().getBanList().addListener(this);
        contactsPanel.getTreeModel().addTreeModelListener(this);
        new NodeRenameListener(contactsPanel, this);
    }

	/**
	 * Reload everything, expanding paths as necessary.
	 */
    public void reload()
    {
        ArrayList vectMatches = new ArrayList();
        // Each collected node gets its online folder expanded. Offline folders keep their current
        // state.
        collectNodes(vectMatches, rootNode, -103);
        for (int i = 0; i < vectMatches.size(); i++)
        {
            DefaultMutableTreeNode userNode = (DefaultMutableTreeNode) vectMatches.get(i);
            DefaultMutableTreeNode onlineNode = findNodeByUserObject(userNode, onlineFolder);
            if (onlineNode != null) contactsPanel.expandPath(new TreePath(onlineNode.getPath()));
        }
        
        contactsPanel.expandPath(new TreePath(visitorsNode.getPath()));
        fireNodeChangedDeep(rootNode);
    }


	/**
	 * Return the order of a group.
	 *
	 * @return 1-4 for the online, offline, visitors and banned folders, 0 for any other group
	 */
    private int labelOrder(ContactGroup node)
    {
        int id = 0;
        if (node == onlineFolder) id = 1;
        if (node == offlineFolder) id = 2;
        if (node == visitorsNode.getUserObject()) id = 3;
        if (node == bannedNode.getUserObject()) id = 4;
        return id;
    }

    /**
     * Returns true when a should be placed before b. Client nodes come before other kinds of node,
     * groups follow labelOrder, and clients are ordered by most recent update first. A zero update
     * time counts as none and sorts after any nonzero time. For example, ta=500 and tb=200 puts a
     * first, while ta=0 and tb=200 puts b first.
     */
    public boolean compareNodes(DefaultMutableTreeNode a, DefaultMutableTreeNode b)
    {
    	if (a.getUserObject() instanceof ClientTreeNode && 
    		!(b.getUserObject() instanceof ClientTreeNode))
    		return true;
    		
    	if (b.getUserObject() instanceof ClientTreeNode && 
    		!(a.getUserObject() instanceof ClientTreeNode))
    		return false;
    	
    	// Two groups that both rank 0 in labelOrder return false in either order, so neither is
    	// placed ahead.
    	if (a.getUserObject() instanceof ContactGroup && b.getUserObject() instanceof ContactGroup)
            return labelOrder((ContactGroup) a.getUserObject()) < labelOrder((ContactGroup) b.getUserObject());
        else if (a.getUserObject() instanceof ClientTreeNode && b.getUserObject() instanceof ClientTreeNode)
        {
            ClientTreeNode pa = (ClientTreeNode) a.getUserObject();
            ClientTreeNode pb = (ClientTreeNode) b.getUserObject();
            long ta = pa.getLastUpdate();
            long tb = pb.getLastUpdate();
            
            if (ta == 0)
            {
            	// a has no last update, give precedence to b
            	if (tb > 0) return false;
            	
            	// neither have a last time, sort alphabetically
            	return a.toString().toLowerCase().compareTo(b.toString().toLowerCase()) < 0;
            }else if (tb== 0)
            {
            	// b has no last update, give precedence to a
            	return true;
            }
            
            return ta > tb;
        }
        return a.toString().toLowerCase().compareTo(b.toString().toLowerCase()) < 0;
    }

    public synchronized void onPeerRemoved(int index)
    {
        // The index is a child position under the banned node, which matches the directory order
        // kept by accept and onPeerAdded.
        DefaultMutableTreeNode matchNode = findNodeByIndex(bannedNode, index);
        if (matchNode != null) removeNodeFromParent(matchNode);
    }
    
	/* (non-Javadoc)
	 * @see qnext.client.user.PeerDirectory.PeerListener#onPeerAdded(qnext.client.user.PeerDirectory.Peer)
	 */
    public synchronized void onPeerAdded(PeerDirectory.Peer newPeer)
    {
        // New banned peers are appended, so positions keep matching directory indexes.
        insertNodeInto(new DefaultMutableTreeNode(newPeer), bannedNode, bannedNode.getChildCount());
        if (bannedNode.getChildCount() == 1)
        {
        }
    }

	/**
	 * Refresh a renamed banned peer and pass its new name on.
	 * @param selection the index of the peer
	 */
    public synchronized void onPeerRenamed(int selection)
    {
        DefaultMutableTreeNode matchNode = findNodeByIndex(bannedNode, selection);
        if (matchNode != null)
        {
            nodeChanged(matchNode);
            // The main frame receives the node's current display text as the new name.
            contactsPanel.getClientContext().closeNodeProperties(selection, matchNode.toString());
        }
    }

	/**
	 * Brings the visitors of a friend's uid in step with the friend list: while the uid has a
	 * friend none of its other nodes is listed under visitors; once it has none, its disabled nodes
	 * under the anonymous node are listed there again.
	 */
    private void listVisitors(ClientTreeNode friend)
    {
        boolean listed = isFriend(friend);
        for (int i = visitorsNode.getChildCount() - 1; i >= 0; i--)
        {
            DefaultMutableTreeNode visitor = (DefaultMutableTreeNode) visitorsNode.getChildAt(i);
            if (listed && ((ClientTreeNode) visitor.getUserObject()).getType() == friend.getType())
                removeNodeFromParent(visitor);
        }
        Object[] anonymous = peerTree().getAnonymousNode().getChildren();
        for (int i = 0; !listed && i < anonymous.length; i++)
        {
            ClientTreeNode peer = (ClientTreeNode) anonymous[i];
            if (peer.getType() == friend.getType() && !peer.isEnabled() && !peer.isExpandable()
                && findNodeByUserObject(visitorsNode, peer) == null)
                insertNodeInto(new DefaultMutableTreeNode(peer), visitorsNode, visitorsNode.getChildCount());
        }
    }

	/**
	 * Find a node by the peer name
	 * @param theQuery the node whose children are searched
	 * @param name the name to look for
	 * @return the tree node for this name or null if it could not be found
	 */
    private DefaultMutableTreeNode findPeerByName(DefaultMutableTreeNode theQuery, String name)
    {
        // Only direct children are searched. The first client whose name matches, ignoring case,
        // is returned.
        for (int i = 0; i < theQuery.getChildCount(); i++)
        {
            DefaultMutableTreeNode oNode = (DefaultMutableTreeNode) theQuery.getChildAt(i);
            if (oNode.getUserObject() instanceof ClientTreeNode)
            {
                ClientTreeNode oName = (ClientTreeNode) oNode.getUserObject();
                if (oName.isClient() && oName.getName().equalsIgnoreCase(name))
                {
                    return oNode;
                }
            }
        }
        return null;
    }

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeModelListener#treeNodesChanged(javax.swing.event.TreeModelEvent)
	 */
    public synchronized void treeNodesChanged(TreeModelEvent e) 
    {
    	// When queueEvent returns true the event is deferred and is not handled now.
    	if (queueEvent(e, 0)) return;
        Object path[] = e.getPath();
        int index = path.length - 1;
        DefaultMutableTreeNode matchNode;

        // An empty path, or a last element that is not a tree node, is ignored.
        if (index < 0 || !(path[index] instanceof DefaultMutableTreeNode)) return;
        DefaultMutableTreeNode changedNode = (DefaultMutableTreeNode) path[index];
        Object object = changedNode.getUserObject();
        if (object instanceof PeerNodeClient || object instanceof SubscriberNode)
        {
            ClientTreeNode oName = (ClientTreeNode) object;
            // The change is mirrored on this model's node holding the same user object.
            matchNode = findNodeByUserObject(rootNode, oName);
            if (matchNode != null) nodeChanged(matchNode);
        }
        else if (object instanceof UserEntry)
        {
            UserEntry userEnt = (UserEntry) object;
            // A UserEntry's parent node is taken to hold its PeerNodeClient. The entry is then
            // looked up only under that client's node here.
            PeerNodeClient oName = (PeerNodeClient) ((DefaultMutableTreeNode) changedNode.getParent())
                .getUserObject();
            DefaultMutableTreeNode oPeer = findNodeByUserObject(rootNode, oName);
            if (oPeer != null)
            {
                matchNode = findNodeByUserObject(oPeer, userEnt);
                if (matchNode != null)
                    nodeChanged(matchNode);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.TreeModelListener#treeStructureChanged(javax.swing.event.TreeModelEvent)
     */
    public synchronized void treeStructureChanged(TreeModelEvent e)
    {
    	// Structure changes are only queued. Nothing else is done with them.
    	if (queueEvent(e, 1)) return;
    }

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeModelListener#treeNodesInserted(javax.swing.event.TreeModelEvent)
	 */
    public synchronized void treeNodesInserted(TreeModelEvent e)
    {
    	if (queueEvent(e, 2)) return;
    	DefaultMutableTreeNode node = null;
        Object path[] = e.getChildren();
        for (int i = 0; i < path.length; i++)
        {
        	if (!(path[i] instanceof DefaultMutableTreeNode)) continue;
        	node = (DefaultMutableTreeNode) path[i];
            Object object = node.getUserObject();
            if (object instanceof ClientTreeNode)
            {
                ClientTreeNode userData = (ClientTreeNode) object;
                if (userData.isClient())
                {
                    // A new client is placed under the node of its parent, or under the root if
                    // that parent is not shown here.
                    DefaultMutableTreeNode rootNode = findNodeByUserObject(this.rootNode, userData.getParent());
                    if (rootNode == null) rootNode = this.rootNode;
                    // Clients under the excluded node are skipped. Its folders are created only
                    // for clients that are kept.
                    if (userData.isDescendantOf(peerTree().getProxiesNode())) continue;
                    DefaultMutableTreeNode nameNode = new DefaultMutableTreeNode(userData);
                    insertNodeInto(nameNode, rootNode, rootNode.getChildCount());
                    insertNodeInto(new DefaultMutableTreeNode(onlineFolder), nameNode, nameNode.getChildCount());
                    insertNodeInto(new DefaultMutableTreeNode(offlineFolder), nameNode, nameNode.getChildCount());
                    TreePath clientPath = new TreePath(nameNode.getPath());
                    contactsPanel.expandPath(clientPath);
                    // When this model is the one on display and the client was created under
                    // contacts, it is selected and opened for editing so it can be named at once.
                    if (contactsPanel.getModel() == this && userData.isDescendantOf(peerTree().getFriendsNode()))
                    {
                    	contactsPanel.setSelectionPath(clientPath);
                        contactsPanel.makeVisible(clientPath);
                        contactsPanel.setEditable(true);
                        contactsPanel.editPath(clientPath, true);
                    }
                    continue;
                }
            }
           	if (object instanceof PeerNodeClient || object instanceof SubscriberNode)
           	{
           		ClientTreeNode userData = (ClientTreeNode) object;
           		// A node removed during a resort is reused, keeping its children, and its stash
           		// entry is cleared even if the node is not reinserted below.
           		NodeSelection ns = (NodeSelection) removedNodes.get(userData);
				DefaultMutableTreeNode matchNode;
				if (ns != null)
				{
					removedNodes.remove(userData);
					matchNode = ns.node;
				}else matchNode = new DefaultMutableTreeNode(userData);
				if (!userData.isEnabled())
				{
					// Disabled peers that are expandable, or of a friend's uid, are not listed under
					// visitors.
					if (userData.isExpandable() || isFriend(userData)) continue;
					insertNodeInto(matchNode, visitorsNode, visitorsNode.getChildCount());
					if (visitorsNode.getChildCount() == 1)
					{
						// The visitors group is expanded when it gets its first member.
						TreePath path2 = new TreePath(visitorsNode.getPath());
					    contactsPanel.expandPath(path2);
					}
					continue;
				}else
				{
					listVisitors(userData);
					// add friend to group
					ClientTreeNode local = peerTree().findFirstNode(contactsPanel.getClientContext().getActiveUid());
					// Peers whose parent is the local node end the whole event, and any remaining
					// inserted children are not processed.
					if (userData.getParent() == local)
                    	return;
					DefaultMutableTreeNode matchLocal = null;
					if (object instanceof SubscriberNode)
					{
						// fall back to the general group if the local group is missing
						SubscriberNode suNode = (SubscriberNode) userData;
						matchLocal = findNodeByUserObject(rootNode, suNode.getSubscriber().getLocalGroup());
						if (matchLocal == null)
							matchLocal = findPeerByName(rootNode, contactsPanel.getClientContext().skin.findStringTableEntry("contacts.general")); //$NON-NLS-1$
					}else matchLocal = findNodeByUserObject(rootNode, userData.getParent());
					if (matchLocal == null) return;
					
					if (userData.isOnline())
					{
						DefaultMutableTreeNode matchParent = findNodeByUserObject(matchLocal, onlineFolder);
						// A group without its online folder is skipped for this child only.
						if (matchParent == null) continue;
						insertNodeInto(matchNode, matchParent, matchParent.getChildCount());
						// A peer that was expanded before the resort is expanded again.
						if (ns != null && ns.selected)
							contactsPanel.expandPath(new TreePath(matchNode.getPath()));
						if (matchParent.getChildCount() == 1)
						{
							TreePath path2 = new TreePath(matchParent.getPath());
					    	contactsPanel.expandPath(path2);
						}
					}else
					{
						// An offline peer's update time is cleared, so compareNodes places it
						// after peers that have one.
						userData.setLastUpdate(0);
						DefaultMutableTreeNode matchParent = findNodeByUserObject(matchLocal, offlineFolder);
						if (matchParent == null) continue;
						insertNodeInto(matchNode, matchParent, matchParent.getChildCount());
						if (matchParent.getChildCount() == 1)
						{
						}
					}
					
				}
           	}else if (object instanceof UserEntry)
           	{
           		UserEntry userEnt = (UserEntry) object;
            	PeerNodeClient client = (PeerNodeClient) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
            	
            	// skip entries of peers under the local node
            	ClientTreeNode global = peerTree().findFirstNode(contactsPanel.getClientContext().getActiveUid());
            	// Entries of peers under the local node end the whole event, as for peers above.
            	if (client.getParent() == global)
                	return;
            	
            	DefaultMutableTreeNode clientNode = findNodeByUserObject(rootNode, client);
            	if (clientNode == null) return;
            	
            	DefaultMutableTreeNode userNode2 = findNodeByUserObject(clientNode, userEnt);
	           	// An entry that is already present is not added again.
	           	if (userNode2 == null)
                {
		           	insertNodeInto(new DefaultMutableTreeNode(userEnt),
						   clientNode, clientNode.getChildCount());
					// The client is expanded again only if it lost its last entry while expanded
					// less than EXPAND_DELAY_MS ago. The saved time is used up after one check.
					if (clientNode.getChildCount() == 1)
					{
                     	boolean doExpand = false;
						Long test = (Long) lastCollapsedTimes.get(clientNode);
						if (!doExpand && test != null)
						{
							if (System.currentTimeMillis() - test.longValue() < EXPAND_DELAY_MS) doExpand = true;
							lastCollapsedTimes.remove(clientNode);
						}
						if (doExpand) contactsPanel.expandPath(new TreePath(clientNode.getPath()));
			        } 
                }
           	}
        }
    }

	/**
	 * Handle the removal of nodes from a tree model by removing from the user interface.
	 *
	 * @param e the listener event
	 */
    public synchronized void treeNodesRemoved(TreeModelEvent e)
    {
    	// As with the other events, a queued removal is not handled now.
    	if (queueEvent(e, 3)) return;
        Object children[] = e.getChildren();
        DefaultMutableTreeNode matchNode,gNode;
    	for (int i = 0; i < children.length; i++)
        {
        	if (!(children[i] instanceof DefaultMutableTreeNode)) continue;
			Object userObj = ((DefaultMutableTreeNode) children[i]).getUserObject();
	        if (userObj instanceof ClientTreeNode)
	        {
	            ClientTreeNode userData = (ClientTreeNode) userObj;
	            if (userData.isClient())
	            {
	                matchNode = findNodeByUserObject(rootNode, userData);
	                // Removing a client node also removes its folders and everything filed under
	                // them.
	                if (matchNode != null) removeNodeFromParent(matchNode);
	                continue;
	            }
	        }
            if (userObj instanceof PeerNodeClient || userObj instanceof SubscriberNode)
            {
            	ClientTreeNode userData = (ClientTreeNode) userObj;
                if ((matchNode = findNodeByUserObject(rootNode, userData)) != null)
                {
                	// On a resort the node and its expanded state are stashed so that
                	// treeNodesInserted can put back the same node.
                	if (e instanceof GenericTreeModel.ResortEvent) removedNodes.put(userData,
                		new NodeSelection(matchNode, contactsPanel.isExpanded(new TreePath(matchNode.getPath()))));
                    removeNodeFromParent(matchNode);
                }
                if (userData.isEnabled()) listVisitors(userData);
            }else if (userObj instanceof UserEntry)
            {
            	UserEntry userEnt = (UserEntry) userObj;
            	// Entries are found through their client's node, not through the tree node's
            	// parent.
            	PeerNodeClient client = userEnt.getClient();
            	matchNode = findNodeByUserObject(rootNode, client);
		    	if (matchNode != null)
		        {
		        	gNode = findNodeByUserObject(matchNode, userEnt);
		           	if (gNode != null)
		           	{           	    
                		// Note when the last entry leaves an expanded client, so an entry inserted
                		// shortly afterwards can re-expand it.
                		if (matchNode.getChildCount() == 1 && contactsPanel.isExpanded(new TreePath(matchNode.getPath())))
                			lastCollapsedTimes.put(matchNode, new Long(System.currentTimeMillis()));
		           	    removeNodeFromParent(gNode);
		           	}
		        } 
            }
        }
    }

}
