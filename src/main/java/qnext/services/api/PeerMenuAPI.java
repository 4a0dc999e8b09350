/*
 * Gives services access to the current account's node tree, its per-node event lists, menus,
 * thread pools, window flashing and the subscriber and listener lists held by the QNextServer
 * passed to the constructor. Almost every method looks the tree up again through
 * server.getAccounts().getCurrentAccount(), so results follow whichever account is current at call
 * time. Nodes are handed out as PeerNodeWrapper objects. Lookups through findNodes can match
 * several tree nodes for one id, and the event methods apply to each match.
 */
package qnext.services.api;

import java.util.ArrayList;

import qnext.client.events.PeerEventListener;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEvent;
import qnext.client.user.ProtocolSubscriberNode;
import qnext.client.user.SubscriberNode;
import qnext.services.peernode.ClientSubscriber;
import qnext.services.peernode.PeerNodeSubscriber;
import qnext.services.peernode.PeerNodeWrapper;
import qnext.services.peernode.ProtocolSubscriber;
import qnext.services.threadpool.ThreadHandler;

/*
    Peer menu and node API exposed to services.
*/
public final class PeerMenuAPI extends BaseAPI
{
	/**
	 * Static, so every instance shares it. Each peer createNode call takes the current value and
	 * then lowers it, giving -1000, -1001, -1002 and so on.
	 */
	private static int nextNodeId                                   = -1000;
    /**
     * Uses the same downward scheme for protocol nodes, starting at -200: -200, -201 and so on. It
     * is shared across instances.
     */
    private static int nextProtocolNodeId                           = -200;
	
	/**
	 * Built in the constructor from the same server, so skin calls reach that server's skin.
	 */
	public SkinAPI skin                                             = null;

	public PeerMenuAPI(QNextServer server)
	{
		super.setServer(server);
		this.skin                                                   = new SkinAPI(server);
	}
	/**
	 * Returns the api object held by the server's connection monitor rather than building a
	 * UDPAPI, so every caller gets that one instance.
	 */
	public UDPAPI getUDPManager()
	{
		UDPAPI api                                                  = null;

		api                                                         = server.connectionMonitor.api;

		return api;
	}
	/**
	 * Builds a wrapper from the id alone, with no tree lookup here, so a wrapper comes back for
	 * any id.
	 */
	public PeerNodeWrapper getNode(int id)
	{
		PeerNodeWrapper peerNode                                    = null;
		
		peerNode                                                    = new PeerNodeWrapper(server, id);
		
		return peerNode;			
	}
	public PeerNodeWrapper[] getNodes(int nodeId)
	{
		PeerNodeWrapper peerNode[]                                  = null;
		
		// findNodes can return more than one node for one id, and each becomes its own wrapper. An
		// id with no match gives an empty array.
		ArrayList list                                              = server.getAccounts().getCurrentAccount().getNodeTree().findNodes(nodeId);
		
		peerNode                                                    = new PeerNodeWrapper[list.size()];
		
		for (int i = 0; i < peerNode.length; i++)
		{
			peerNode[i]                                             = new PeerNodeWrapper(server, (ClientTreeNode) list.get(i));
		}
		
		return peerNode;
	}
	public PeerNodeWrapper createNode(PeerNodeSubscriber peer)
	{
		PeerNodeWrapper peerNode                                    = null;
		
		SubscriberNode subNode                                      = null;

		// The post-decrement passes the current counter value and then moves it down, so the first
		// call uses -1000 and the next -1001.
		subNode                                                     = new SubscriberNode(server.getAccounts().getCurrentAccount().getNodeTree(), peer, nextNodeId--);
		peerNode                                                    = new PeerNodeWrapper(server, subNode);

		return peerNode;		
	}
    public PeerNodeWrapper createNode(ProtocolSubscriber peerProtocol)
    {
        PeerNodeWrapper peerNode                                    = null;

        ProtocolSubscriberNode subNode                              = null;

        subNode                                                     = new ProtocolSubscriberNode(server.getAccounts().getCurrentAccount().getNodeTree(), peerProtocol, nextProtocolNodeId--);

        peerNode                                                    = new PeerNodeWrapper(server, subNode);

        return peerNode;
    }
    /**
     * Only protocol nodes are accepted. They are attached as children of the tree root through a
     * wrapper around the root, and the result of addChild is returned. Any other node gives false
     * without touching the tree.
     */
    public boolean addProtocolNode(PeerNodeWrapper node)
    {
        if (node.isProtocolNode() == true)
        {
            ClientTreeNode treeNode                                 = server.getAccounts().getCurrentAccount().getNodeTree().getRootNode();

            return new PeerNodeWrapper(server, treeNode).addChild(node);
        }

        return false;
    }
	/**
	 * Returns null when no node has this key or none of them has a thread (a contact added while
	 * its main pipe was open shows in a node of its own, which the pipe's node keeps).
	 */
	public BroadcastNode getBroadcastNode(int key)
	{
		ClientTreeNode node                                         = null;
		PeerThread peerNode                                         = null;
		java.util.ArrayList nodes                                   = server.getAccounts().getCurrentAccount().getNodeTree().findNodes(key);
		
		for (int i = 0; i < nodes.size(); i++)
		{
			node                                                    = (ClientTreeNode) nodes.get(i);
			peerNode                                                = node.presence.getThread();
			
			if (peerNode != null)
			{
				return new BroadcastNode(peerNode);
			}			
		}

		return null;	
	}
	public boolean hasDebugToken(String token)
	{
		return this.server.isDebugToken(token);
	}
	public void addEvent(NodeEvent event)
	{
		ArrayList list                                              = null;

		// The node is selected first, and the event then goes to the child list of every tree node
		// sharing its UID, so each place that shows the contact gets the event.
		list                                                        = this.server.getAccounts().getCurrentAccount().getNodeTree().findNodes(event.getUID());
		
		this.server.selectNode(event.getUID());
		
		for (int i = 0; i < list.size(); i++)
		{
			((ClientTreeNode) list.get(i)).childList.addEvent(event);	
		}
	}
	public void addEvent(NodeEvent[] events)
	{
		ArrayList list                                              = null;

		// The whole batch is routed by the first event's UID, so callers must pass events that
		// share one UID. An empty array does nothing, not even a selection.
		if (events.length > 0)
		{
            list                                                    = this.server.getAccounts().getCurrentAccount().getNodeTree().findNodes(events[0].getUID());

            this.server.selectNode(events[0].getUID());

            for (int i = 0; i < list.size(); i++)
            {
                ((ClientTreeNode) list.get(i)).childList.addEvents(events);
            }
		}
	}
	public void removeEvent(NodeEvent event)
	{
		ArrayList list                                              = null;
		
		// Unlike addEvent, removal leaves the server's selected node alone.
		list                                                        = this.server.getAccounts().getCurrentAccount().getNodeTree().findNodes(event.getUID());
		
		for (int i = 0; i < list.size(); i++)
		{
			((ClientTreeNode) list.get(i)).childList.removeEvent(event);
		}		
	}
    public void removeEvent(NodeEvent[] events)
    {
        ArrayList list                                              = null;

        if (events.length > 0)
        {
            list                                                    = this.server.getAccounts().getCurrentAccount().getNodeTree().findNodes(events[0].getUID());

            for (int i = 0; i < list.size(); i++)
            {
                ((ClientTreeNode) list.get(i)).childList.removeEvents(events);
            }
        }
    }
	/**
	 * The handler lookups use findNode, so they act on a single node rather than on every match.
	 * An unknown handler id gives an empty array, not null.
	 */
	public NodeEvent[] getHandlerEvents(int handlerId, Class eventClass)
	{
		NodeEvent[] events                                          = null;
		
		ClientTreeNode node                                         = null;
		
		node                                                        = this.server.getAccounts().getCurrentAccount().getNodeTree().findNode(handlerId);
		
		if (node != null)
		{
			events                                                  = node.childList.getEventsByHandler(eventClass);
		}
		else
		{
			events                                                  = new NodeEvent[0];
		}
		
		return events;
	}
	/**
	 * An unknown handler id gives 0; otherwise the node's child list does the counting.
	 */
	public int getHandlerEventCount(int handlerId, Class eventClass)
	{		
		ClientTreeNode node                                         = null;
		
		node                                                        = this.server.getAccounts().getCurrentAccount().getNodeTree().findNode(handlerId);
		
		if (node != null)
		{
			return node.childList.countByHandler(eventClass);
		}
		else
		{
			return 0;
		}
	}
	/**
	 * An unknown handler id gives null; otherwise the result is whatever the child list's
	 * findEventByHandler returns.
	 */
	public NodeEvent getNextHandlerEvent(int handlerId, Class eventClass)
	{
		ClientTreeNode node                                         = null;
		
		node                                                        = this.server.getAccounts().getCurrentAccount().getNodeTree().findNode(handlerId);
		
		if (node != null)
		{
			return node.childList.findEventByHandler(eventClass);
		}
		else
		{
			return null;
		}
	}
	public PeerNodeMenu getPeerNodeMenu(String name)
	{
		PeerNodeMenu menu                                           = null;
		
		menu                                                        = this.server.findNodeMenuByName(name);
		
		return menu;
	}
	/**
	 * The handler thread is started before the pool wrapper is returned, so the pool is running as
	 * soon as the caller gets it. maxThreads and threadTimeout go straight to ThreadHandler.
	 */
	public ThreadPool createThreadPool(int maxThreads, long threadTimeout)
	{
		ThreadHandler handler                                       = null;

		handler                                                     = new ThreadHandler(this.server, maxThreads, threadTimeout);

		handler.start();

		return new ThreadPool(handler);
	}
	public Flasher createFlasher(String windowTitle, int handle)
	{
		Flasher flasher                                             = null;
		
		int longHandle                                              = 0;

		// A window handle of 0 means no window matched the title. In that case no Flasher is built
		// and null is returned.
		longHandle                                                  = server.nativeLink.getWindowHandle(windowTitle);
		
		if (longHandle != 0)
		{
			flasher                                                 = new Flasher(server.nativeLink, longHandle, handle);
		}
		
		return flasher;
	}
	/**
	 * The online flag picks the tree's online peers instead of the full peer list, and both calls
	 * receive populate and true. Null entries are skipped. Each wrapper comes from getNode with
	 * the node's getType() value, so it is keyed by that number rather than wrapping the node
	 * object itself.
	 */
	public ArrayList getUsers(boolean online, boolean populate)
	{
		Object[] list                                               = null;
		
		ClientTreeNode userNode                                     = null;
		
		ArrayList objects                                           = null;
		
		PeerNodeWrapper wrapper                                     = null;
		
		list                                                        = (online ? server.getAccounts().getCurrentAccount().getNodeTree().getOnlinePeers(populate, true) : server.getAccounts().getCurrentAccount().getNodeTree().getPeerList(populate, true)).toArray();
		objects                                                     = new ArrayList();
		
		for (int i = 0; i < list.length; i++)
		{
			userNode                                                = (ClientTreeNode) list[i];
			
			if (userNode != null)
			{
				wrapper                                             = this.getNode(userNode.getType());
				
				if (wrapper != null)
				{
					objects.add(wrapper);
				}
			}
		}
		
		return objects;
	}
	public void addPendingObject(String token, int entityId, Object entityRef)
	{
		this.server.pendingManager.add(token, entityId, entityRef);
	}
	/**
	 * Goes only through the server's notifyNodeRemoved with the menu id; this method does not
	 * touch the tree itself.
	 */
	public void removeMenuNodes(int menuId)
	{
		this.server.notifyNodeRemoved(menuId);
	}
	/**
	 * Passes nodeId and the flag to the tree's setTypeConnected.
	 */
	public void setNodeOnline(int nodeId, boolean online)
	{
		this.server.getAccounts().getCurrentAccount().getNodeTree().setTypeConnected(nodeId, online);
	}
    /**
     * Subscribers and listeners go into lists owned by the server, so they are shared with every
     * other user of the same server.
     */
    public void addClientSubscriber(ClientSubscriber subscriber)
    {
        this.server.getSubscriberList().add(subscriber);
    }
    public void removeClientSubscriber(ClientSubscriber subscriber)
    {
        this.server.getSubscriberList().remove(subscriber);
    }

    public void addEventListener(PeerEventListener listener)
    {
        this.server.eventHandler.addListener(listener);
    }
    public void removeEventListener(PeerEventListener listener)
    {
        this.server.eventHandler.removeListener(listener);
    }
}
