/*
 * Tracks the subscription state of each node in a map of NodeState records and keeps it in step
 * with the PendingChildRegistry. syncNode decides per node whether to subscribe, unsubscribe or
 * request related data through the DataFacade, using the node's Subscribers. handleNodes,
 * handleTuids and onTimeout react to returned nodes, unsubscriptions and receiver timeouts.
 * refreshChildren rebuilds or removes the children of the given parents. Most entry points
 * synchronize on the registry, and setPendingRegistry must be called before any of them.
 */
package qnext.external.services.common.data.representer;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.NodeByteValue;
import qnext.external.services.common.data.Subscribers;
import qnext.external.services.common.data.error.NodeException;
import qnext.external.services.common.data.exception.NodeCacheException;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.common.data.interf.FilterSink;
import qnext.external.services.common.data.interf.NodeDataHandler;
import qnext.external.services.common.data.interf.Notificator;
import qnext.external.services.common.data.interf.SyncHandler;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.common.cache.CacheStore;
import qnext.external.services.common.cache.NodeRemover;
import qnext.external.services.common.cache.NodeStore;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;

/**
 * ReceiveNotificatorManager tracks the subscription state of nodes and
 * reacts to notifications and timeouts from the receiver.
 */
public class ReceiveNotificatorManager implements NodeDataHandler, Notificator, SyncHandler
{
/* -----------------------------------------------------------------------
 *
 *                            Data
 *
 * ----------------------------------------------------------------------- */

	/**
	 * Data facade which created this manager
	 */
	private DataFacade graphSource;

	/**
	 * boolean for debugging the application
	 */
	private final static boolean DEBUG_ENABLED = false;

	/**
	 * Class associated with PendingRegistry
	 * @see qnext.external.services.common.data.representer.PendingChildRegistry
	 */
	private PendingChildRegistry pendingRegistry;

	/**
	 * Map of node states
	 *
	 */
	private Map nodeStates = new Hashtable();

	/**
	 * whether children not in new mode are collected for removal
	 */
	private boolean collectUnmatched = true;

	/**
	 * noop listener.
	 */
	private FilterSink noopListener = new FilterSink()
	{
		// Ignores replies; used when refreshChildren re-subscribes removed nodes.
		public void receive(ValueHolder valueHolder)
		{
		}
	};

	/**
	 * Static, so shared by every instance. It holds node types, and isActive checks a node's type
	 * against it.
	 */
	private static final TreeSet ACTIVE_DUIDS = new TreeSet();

/* -----------------------------------------------------------------------
 *
 *                                 Methods
 *
 * ----------------------------------------------------------------------- */
/* ---------------------
 * Constructors
 * --------------------- */

	/**
	 * ReceiveNotificatorManager constructor.
	 *
	 * @param graphSource DataFacade
	 */
	ReceiveNotificatorManager( DataFacade graphSource )
	{
		this.graphSource = graphSource;
	}

	private DataFacade getGraphSource()
	{
		return graphSource;
	}

	/**
	 * Sets registry table
	 *
	 * @param registry PendingChildRegistry
	 */
	public void setPendingRegistry( PendingChildRegistry registry )
	{
		pendingRegistry = registry;
	}

	public void setCollectUnmatched( boolean collect )
	{
		collectUnmatched = collect;
	}

	/**
	 * For each parent, the phantom and pending entry are cleared and its children are walked. A
	 * child that is not in receiver-only mode is queued for removal when collectUnmatched is true
	 * and skipped otherwise. For a receiver-only child, an initialized parent is flagged and
	 * notified; if not, the node from getChildNode is cached, flagged and marked initialized.
	 */
	public void refreshChildren( Duid[] parents )
	{
		Set nodesToRemove = new HashSet();
		for (int i=0;i<parents.length;i++)
		{
			Duid duid = parents[i];
			pendingRegistry.removePhantom(duid);
			pendingRegistry.unregister(duid);
			try
			{
				Iterator childUs = pendingRegistry.getNodeSet().getChildDuids( duid ).iterator();
				while ( true == childUs.hasNext() )
				{
					Duid child = (Duid)childUs.next();
					NodeContainer existingNode = (NodeContainer)pendingRegistry.findNode(child);
					if ( null != existingNode )
					{
						if ( false == existingNode.isReceiverOnlyMode() )
						{
							if ( true == collectUnmatched )
							{
								nodesToRemove.add( existingNode );
								continue;
							}
							else
								continue;
						}

						NodeContainer pendingParent = (NodeContainer)pendingRegistry.findNode(duid);
						if ( (null != pendingParent) && ( true == pendingParent.isInitialized() ) )
						{
							pendingParent.setIndex(PendingChildRegistry.FLAG_PENDING);
							pendingParent.getDataTree().notifyListener( pendingParent );
							// The continue skips creating a fresh node, since the parent node
							// already exists and has been flagged and notified.
							continue;
						}

						DataNode freshNode = existingNode.getChildNode( duid );
						// A null result is only logged as a warning, and the walk moves on to the
						// next child.
						if(freshNode==null){
							DebugLog.log("createChild returns null @ ReceiveNotificatorManager for " + duid,DebugLog.LogLevel.WARNING, false);
							continue;
						}
						pendingRegistry.cacheNode( freshNode );
						freshNode.setIndex(PendingChildRegistry.FLAG_PENDING);
						freshNode.setInitialized(true);
					}
				}
			}
			catch(NodeCacheException nce)
			{
			}
			catch(NodeException e)
			{
				DebugLog.log(e,DebugLog.LogLevel.ERROR);
			}
		}
		// Removal waits until every parent has been walked. The NodeRemover is built only when the
		// registry has an owner store; otherwise nodes leave the registry alone.
		NodeRemover removerHandler = null;
		NodeStore owner = pendingRegistry.getOwner();
		if ( null != owner )
			removerHandler = new NodeRemover(owner);
		for ( Iterator iterator = nodesToRemove.iterator(); iterator.hasNext(); )
		{
			DataNode node = (DataNode)iterator.next();
			pendingRegistry.removeNode(node.getTuid(),false);
			if ( null != removerHandler )
			{
				// A CacheStore owner has nodes removed in its configured mode, and any other owner
				// uses the plain remove.
				if ( owner instanceof CacheStore )
					removerHandler.remove( node , ( (CacheStore)owner ).getConfig().getMode() );
				else
					removerHandler.remove( node );
			}
		}
		// A second pass drops each removed node's state and dispatches a fresh subscribe request
		// for it, so the node is fetched again from scratch.
		for ( Iterator iterator = nodesToRemove.iterator(); iterator.hasNext(); )
		{
			DataNode node = (DataNode)iterator.next();
			nodeStates.remove( node.getTuid() );
			pendingRegistry.dispatchEvent( new FetchRequest( node.getTuid(), noopListener, true  ) );
		}
		return;
	}

/* ---------------------
 * changeHandlers
 * --------------------- */

/**
 * Marks returned nodes with a known state as initialized
 *
 * @param nodes DataNode[]
 */
	public void handleNodes( DataNode[] nodes )
	{
		// Only nodes that already have a NodeState count as answers. Each is marked initialized,
		// its retry count is lowered, and the registry is asked to collect free nodes. Nodes
		// without a state are left untouched.
		for (int i=0;i<nodes.length;i++)
		{
			DataNode node = nodes[i];
			Duid duid = node.getTuid();
			NodeState state;
			synchronized (pendingRegistry)
			{
				state = (NodeState)nodeStates.get( duid );
			}
			if ( null != state )
			{
				node.setInitialized( true );
				synchronized (pendingRegistry)
				{
					if ( null != state )
						state.decrementRetries();
				}
				pendingRegistry.collectFreeNodes();
			}
		}
		return;
	}
/* ---------------------
 * change handler for unsubscription events
 * --------------------- */
	public void handleTuids( Duid[] duids )
	{
		// The registry lock covers both the state removal and refreshChildren, so refreshChildren
		// runs locked on this path.
		synchronized (pendingRegistry)
		{
			for (int i=0;i<duids.length;i++)
			{
				Duid duid = duids[i];
				nodeStates.remove( duid );
			}
			refreshChildren( duids );
		}
	}

/* ---------------------
 * change handler for subscription
 * --------------------- */
	/**
	 * syncNodeState
	 */
	private void syncNodeState( Tuid parent, NodeState nodeState )
	{
		// Example: on the first sync, with subscribers subscribed, cachedResult is null, so it
		// becomes TRUE. For an initialized, non-receiver-only container with count 0, either
		// activateNode (type active) or the branch below (type inactive) sends the subscribe
		// update, and count becomes 1. Another sync with the same answer returns at once. A later
		// false answer unsubscribes if count is above 0 and drops the state.
		boolean shouldFetch = false;
		Duid duid = parent.getTuid();
		Subscribers subs = pendingRegistry.getSubscribers( duid );
		if ( null != subs )
			shouldFetch = subs.isSubscribed();
		if ( ( null != nodeState.getCachedResult() ) && ( shouldFetch == nodeState.getCachedResult().booleanValue() ) )
			return;
		nodeState.setCachedResult( new Boolean( shouldFetch ) );
		if ( false == shouldFetch )
		{
			if ( 0 < nodeState.getCount() )
			{
				nodeState.decrement();
				getGraphSource().updateSubscription( parent.getPath(), false );
			}
			nodeStates.remove(duid);
			return;
		}
		if ( parent instanceof DataNode )
		{
			DataNode node = (DataNode)parent;
			if ( true == node.isInitialized() )
			{
				if ( ( parent instanceof NodeContainer ) && ( 0 == nodeState.getCount() ) && ( false == node.isReceiverOnlyMode() ) )
				{
					activateNode(duid);
					if ( false == isActive(node) )
					{
						getGraphSource().updateSubscription( parent.getPath(), true );
						nodeState.increment();
					}
				}
			}
			else if ( 0 == nodeState.getRetries() )
			{
				// Every duid except the root is registered as a pending parent, which makes the
				// registry hold back fetches for it until the node exists.
				if ( RootNode.rootDuid != duid )
				{
					try
					{
						NodeContainer pendingNode = pendingRegistry.getNodeSet().getContainer( duid );
						pendingRegistry.register(  duid, pendingNode );
						activateNode(duid);
					}
					catch (NodeLoadException e)
					{
						DebugLog.log(e);
					}
				}
				// Related data is requested for every node type except the search-results type.
				if ( false == parent.getType().equals( SearchResultsNode.searchResultsTuid ) )
				{
					getGraphSource().requestRelated( parent );
				}
				nodeState.incrementRetries();
				nodeState.increment();
			}
		}
		return;
	}

	/**
	 * activates a Node
	 */
	private void activateNode(Duid duid)
	{
		try
		{
			// The subscription is sent and counted here only when the container's type is
			// registered as active.
			NodeContainer node = pendingRegistry.getNodeSet().getContainer( duid );
			if ( true == isActive( node ) )
			{
				NodeState nodeState = getOrCreateState( node.getTuid() );
				getGraphSource().updateSubscription( node.getPath(), true );
				nodeState.increment(); // increment count
			}
		}
		catch (NodeLoadException e)
		{
			DebugLog.log(e);
		}
	}

	/**
	 * Returns the state for the duid, creating it when missing
	 */
	protected NodeState getOrCreateState( Duid duid )
	{
		// Creates the missing state and stores it in the map, so later calls for the same duid get
		// the same record.
		NodeState nodeState = (NodeState)nodeStates.get( duid );
		if( null == nodeState )
		{
			nodeState = new NodeState();
			nodeStates.put( duid, nodeState );
		}
		return nodeState;
	}

	/**
	 * Synchronizes the subscription state of the node.
	 */
	public void syncNode( Tuid parent )
	{
		// Holding the registry lock makes the state lookup and the sync decision one step against
		// the other registry-locked handlers.
		synchronized ( pendingRegistry )
		{
			syncNodeState( parent, getOrCreateState( parent.getTuid() ) );
		}
	}

/* ---------------------
 * change handler for timeouts
 * --------------------- */

/**
 * Handles time outs when a message from receiver is not returned.
 *
 * @param timeout the node and the version the receiver has moved on to
 */
	public void onTimeout( Tuid timeout )
	{
		// Suspended subscribers make the timeout a no-op. Otherwise, when the timeout's version
		// compares greater than the node's current version, the phantom and subscription list are
		// cleared and related data is requested again.
		Duid duid = timeout.getDuid();
		DataNode node = pendingRegistry.findNode( duid );
		Subscribers subs = pendingRegistry.getSubscribers( duid );
		if ( true == subs.isSuspended() )
		{
			return;
		}
		NodeByteValue currentVersion = node.getVersion();
		if (0 < timeout.getVersion().compareTo( currentVersion ))
		{
			pendingRegistry.removePhantom( duid );
			pendingRegistry.clearSubscriptionList( duid, false );
			getGraphSource().requestRelated( node );
		}
	}


	/**
	 * Adds a type to the shared set read by isActive; unregisterNotificator removes it.
	 */
	public static void registerNotificator(qnext.external.services.common.data.Tuid type)
	{
		ACTIVE_DUIDS.add(type);
	}

	public static void unregisterNotificator(qnext.external.services.common.data.Tuid type)
	{
		ACTIVE_DUIDS.remove(type);
	}

	public static boolean isActive(DataNode node)
	{
		return ACTIVE_DUIDS.contains(node.getType());
	}
}
