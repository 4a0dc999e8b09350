/*
 * Node manager that holds back fetch requests for duids registered as pending parents until their
 * node exists. register, unregister and isPending maintain the pending map, which is built in
 * init, so those calls need init first. dispatchEvent queues a request in the duid's Subscribers
 * while the duid is pending and has no node; otherwise it forwards the request. createNode
 * additionally tries the cache and, for receiver-only nodes, appends the new child to its receiver
 * container.
 */
package qnext.external.services.common.data.representer;

import java.util.HashMap;

import qnext.external.services.common.CommonSettings;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.Subscribers;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.common.data.interf.FilterSink;
import qnext.external.services.common.data.interf.Notificator;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeManager;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.common.cache.NodeStore;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

public class PendingChildRegistry extends NodeManager
{
	/**
	 * The index value ReceiveNotificatorManager assigns to nodes it refreshes.
	 */
	public static final int FLAG_PENDING = 256;

	/** Parent containers registered by duid, waiting for creation.
	 */
	private HashMap pending;

	/**
	 * Discards every value; it serves as the listener for the root fetch in getDefaultNode.
	 */
	private FilterSink ignoringListener = new FilterSink () {
		public void receive(ValueHolder valueHolder) {}
	};

	public PendingChildRegistry( NodeStore refreshable )
	{
		super( refreshable );
	}

	@Override
	public void init()
	{
		super.init();
		pending = new HashMap();
	}

	public void setNotificator( Notificator notificator )
	{
		// Sets the inherited listener field; ClientGraph passes the DataFacade's notificator
		// manager here.
		listener = notificator;
	}

	@Override
	public RootNode getDefaultNode() throws NodeLoadException
	{
		// A subscribe request for the root duid is dispatched first, with replies discarded,
		// before the default node is returned.
		dispatchEvent(new FetchRequest(RootNode.rootDuid,ignoringListener,true));
		return super.getDefaultNode();
	}

	@Override
	public DataNode createNode( Tuid tuid, Duid dReceiverMarker, NodeType type ) throws NodeLoadException
	{
		DataNode node =  super.createNode(tuid,dReceiverMarker,type);

		try
		{
			// A node loaded from the cache is cached and marked initialized at once. A load
			// failure is only logged, and the node is still returned uninitialized.
			if ( true == node.loadFromCache() )
			{
				cacheNode(node);
				node.setInitialized(true);
			}
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		// For RECEIVER_ONLY, the node found by dReceiverMarker must exist and be a NodeContainer.
		// The new child is appended to its children there (insert at -1).
		if ( type == NodeType.RECEIVER_ONLY )
			( (NodeContainer)findNode(dReceiverMarker) ).getChildren().insert( tuid, -1 );
		return node;
	}

	// check if we register parent
	@Override
	public void dispatchEvent( FetchRequest fetchRequest )
	{
		Duid duid = fetchRequest.getDuid();
		synchronized (this)
		{
			// A duid that is pending but has no node yet gets the request queued in its
			// Subscribers, created on demand, and the request is not forwarded. In every other
			// case the request goes to the base dispatch.
			if (( null == findNode(duid)) && ( true == pending.containsKey(duid) ))
			{
				Subscribers subs = getSubscribers( duid );
				if (null == subs)
				{
					subs = createSubscribers( duid );
				}
				subs.add(fetchRequest);
				return;
			}
		}
		super.dispatchEvent(fetchRequest);
	}

	public synchronized void register(Duid dInterested,NodeContainer parentNode)
	{
		pending.put(dInterested,parentNode);

		// In compatibility mode, existing Subscribers for the duid are linked to the parent's
		// child entry for that duid.
		if ( true == CommonSettings.compatibilityMode )
		{
			Subscribers subs = getSubscribers( dInterested );
			if ( null != subs )
				subs.setEntry(parentNode.getChildren().getEntry(dInterested));
		}
	}

	public synchronized NodeContainer unregister(Duid dInterested)
	{
		return (NodeContainer)pending.remove(dInterested);
	}

	public synchronized boolean isPending(Duid dInterested)
	{
		return pending.containsKey(dInterested);
	}

}
