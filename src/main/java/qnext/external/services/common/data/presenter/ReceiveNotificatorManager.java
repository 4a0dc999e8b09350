/*
 * Receives registry events (nodes added, kinds changed, data pairs, packet ids) and turns them
 * into status notifications and forwarded data on the SessionManager. It keeps a SessionState per
 * duid in pendingByDuid, holding a flag, a depth and a nesting counter. onDataPair acts only when
 * a duid's subscription activity differs from the recorded flag. notifyChildren resubscribes
 * non-receiver-only child containers after a kind change, and onPacketId forwards a node again
 * when a newer version arrives. setTreeManager must be called before any event, and the static
 * registeredTuids set is shared by all instances.
 */
package qnext.external.services.common.data.presenter;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.cache.CacheEntry;
import qnext.external.services.common.cache.CacheSynchronizer;
import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidVersionPair;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.SubscriptionGroup;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.common.data.wrapper.DataWrapper;
import qnext.external.services.common.data.interf.DataPairListener;
import qnext.external.services.common.data.interf.NodeUpdateListener;
import qnext.external.services.common.data.interf.NodeListener;
import qnext.external.services.common.data.interf.PacketIdListener;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.common.data.treemodel.SearchResultsNode;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class ReceiveNotificatorManager implements NodeListener,
		DataPairListener, PacketIdListener {
	private SessionManager manager;
	static final private boolean DEBUG = false;

	private ClientRegistry treeManager;
	private Map pendingByDuid;
	private boolean collecting;

	private NodeUpdateListener noopListener = new NodeUpdateListener() {
		public void onNodeUpdate(FilterMessage msg) {
		}
	};
	/**
	 * Static, so tuids added through addListener affect every instance.
	 */
	private static final TreeSet registeredTuids = new TreeSet();

	ReceiveNotificatorManager(SessionManager _manager) {
		manager = _manager;
		// Per-duid SessionState, created on demand by getState and removed when a subscription
		// goes inactive or a kind changes.
		pendingByDuid = new Hashtable();
		collecting = true;
	}

	private SessionManager getManager() {
		return manager;
	}

	public void setTreeManager(ClientRegistry _treeManager) {
		treeManager = _treeManager;
	}

	public void setCollecting(boolean state) {
		collecting = state;
	}

	/**
	 * Does not lock by itself; onKindsChanged calls it holding the treeManager lock. Each duid
	 * loses its phantom and its registered container before its children are examined.
	 */
	public void notifyChildren(Duid[] dupids) {
		Set changed = new HashSet();
		for (int i = 0; i < dupids.length; i++) {
			Duid dupid = dupids[i];

			treeManager.removePhantom(dupid);
			treeManager.unregister(dupid);

			try {
				Iterator iter = treeManager.getGarbageHandler().getChildren(dupid)
						.iterator();
				for (; true == iter.hasNext();) {
					Duid childDuid = (Duid) iter.next();

					NodeContainer ncd = (NodeContainer) treeManager
							.findNode(childDuid);
					if (null != ncd) {
						// containers of an old kind are collected and resubscribed below
						if (false == ncd.isReceiverOnly()) 
						{	
							if (true == collecting)
								changed.add(ncd);
							continue;
						}
						NodeContainer parent = (NodeContainer) treeManager
								.findNode(dupid);
						// An initialized parent is marked and updated in its data tree, and the
						// child is left alone.
						if ((null != parent)
								&& (true == parent.isInitialized())) {
							parent.setPosition(ClientRegistry.FLAG_MARKED);

							parent.getDataTree().updateNode(parent);

							continue;
						}

						// Otherwise the node for dupid is looked up through ncd and, if found,
						// registered, marked and initialized.
						DataTreeNode child = ncd.findChildNode(dupid);

						if (null == child) {
							DebugLog
									.log(
											"createChild returns null @ ReceiveNotificatorManager for "
													+ dupid, DebugLog.Level.INFO,
											false);
							continue;
						}
						treeManager.addNode(child);

						child.setPosition(ClientRegistry.FLAG_MARKED);
						child.setInitialized(true);

					}
				}
			} catch (DataWrapper e) {
			} catch (DataException e) {
				DebugLog.logThrowableAt(e, DebugLog.Level.DEBUG);
			}
		}
		
		{
			CacheSynchronizer synchronizer = null;
			CacheEntry ce = treeManager
					.getContext();
			// Without a cache context nodes are only unregistered. A Cacheable context pushes and
			// removes each node under its handle key; any other context only removes the duid if
			// present.
			if (null != ce) {
				synchronizer = new CacheSynchronizer(ce);
			}
			
			Iterator iter = changed.iterator();
			
			for( ; true == iter.hasNext(); )
			{
				DataTreeNode node = (DataTreeNode)iter.next();
				treeManager.unregisterNode( node.getDuid(), false );

				if( null != synchronizer ) {
					if( ce instanceof Cacheable )
						synchronizer.pushAndRemove(node,
							((Cacheable.CacheHandle)((Cacheable) ce ).getHandle()).getKey());
					else
						synchronizer.removeIfPresent( node.getDuid() );
				}
			}
			
		}

		for ( Iterator iter = changed.iterator(); iter.hasNext(); )
		{
			DataTreeNode node = (DataTreeNode)iter.next();
			// The old state is dropped before resubscribing, so the next data pair for the duid
			// starts a fresh SessionState.
			pendingByDuid.remove(node.getDuid());
			treeManager.dispatchData(new Subscription(node.getDuid(),
					noopListener, true));
		}

	}

	public void onNodesAdded(DataTreeNode[] nodes) {
		for (int i = 0; i < nodes.length; i++) {
			DataTreeNode node = nodes[i];
			Duid duid = node.getDuid();

			SessionState state = null;
			synchronized (treeManager) {
				// Only nodes with a pending state are touched. Each one is marked initialized, has
				// its depth lowered and triggers a garbage collection pass.
				state = (SessionState) pendingByDuid.get(duid);
			}
			if (null != state) {
				node.setInitialized(true);

				if (null != state)
					state.decrementDepth();
				
				treeManager.collectGarbage();
			}
		}
	}

	public void onKindsChanged(Duid[] dupids) {
		synchronized (treeManager) {
			for (int i = 0; i < dupids.length; i++) {
				Duid dupid = dupids[i];
				// States are dropped under the same lock that notifyChildren then runs in.
				pendingByDuid.remove(dupid);
			}

			notifyChildren(dupids);
		}

	}

	private void processPair(TypeDataPair pair, SessionState state) {
		Duid duid = pair.getDuid();
		SubscriptionGroup group = treeManager.getSubscriptions(duid);
		boolean subscriptionState = false;

		if (null != group)
			subscriptionState = group.isActive();

		// Acts only on a change. Example: flag null and group active sets the flag to TRUE. An
		// uninitialized non-root node at depth 0 then has its parent container registered, is
		// forwarded and ends with depth 1 and nesting 1. Another active pair returns here. Once
		// inactive, nesting drops to 0, false is reported and the state is removed.
		if ((null != state.getFlag())
				&& (subscriptionState == state.getFlag().booleanValue()))
			return;

		state.setFlag(new Boolean(subscriptionState));

		if (false == subscriptionState) {
			if (0 < state.getNesting()) {
				state.decrementNesting();
				getManager().notifyStatus(pair.getDuidVersionPair(),
						false);
			}

			pendingByDuid.remove(duid);

		} else {
			if (pair instanceof DataTreeNode) {
				DataTreeNode node = (DataTreeNode) pair;

				if (true == node.isInitialized()) {
					// Initialized non-receiver containers with no open nesting notify their
					// parent. They also report their own status unless their tuid is registered,
					// because processDuid already reported it.
					if ((pair instanceof NodeContainer)
							&& (0 == state.getNesting())
							&& (false == node.isReceiverOnly())
					) {
						processDuid(duid);
						if (false == isRegisteredTuid(node)) {
							getManager().notifyStatus(
									node.getDuidVersionPair(), true);
							state.incrementNesting();
						}
					}
				} else if (0 == state.getDepth()) {
					// The root duid has no parent container to register.
					if (RootNode.ROOT_DUID != duid)
					{
						try {
							NodeContainer ncd = treeManager
									.getGarbageHandler().getParentNode(duid);
							treeManager.register(duid, ncd);
							processDuid(duid);
						} catch (DataException b) {
							DebugLog.logThrowable(b);
						}
					}
					// Search result pairs are counted but not forwarded.
					if( false == pair.getTuid().equals( SearchResultsNode.tuid ))
					{
						getManager().forwardData(pair); 
					}
					state.incrementDepth();
					state.incrementNesting();
				}
			}
		}
	}

	protected SessionState getState(Duid duid) {
		SessionState state = (SessionState) pendingByDuid.get(duid);
		if (null == state) {
			state = new SessionState();
			pendingByDuid.put(duid, state);
		}
		return state;
	}

	/**
	 * Reports the parent container and raises the nesting in the parent's own state, only when the
	 * parent's tuid is registered.
	 */
	private void processDuid(Duid duid )
	{
		try {
			NodeContainer ncd = treeManager
				.getGarbageHandler().getParentNode(duid);				
			if( true == isRegisteredTuid(ncd) )
			{
				SessionState state = getState( ncd.getDuid() );
				getManager().notifyStatus(ncd.getDuidVersionPair(),
						true );
				state.incrementNesting();
			}
		}catch (DataException b) 
		{
			DebugLog.logThrowable(b);
		}
	}

	public void onDataPair(TypeDataPair pair) {
		// The lock is the same one held by notifyChildren and onNodesAdded.
		synchronized (treeManager) {
			processPair(pair, getState(pair.getDuid()));
		}
	}

	public void onPacketId(DuidVersionPair pair) {
		Duid duid = pair.getDuid();
		DataTreeNode node = treeManager.findNode(duid);
		SubscriptionGroup group = treeManager.getSubscriptions(duid);
		// Ignored unless the node is known and has a non-empty subscription group.
		if ((null == group) || (null == node) || group.isEmpty())
			return;
		DataVersion version = node.getVersion();
		// A packet version newer than the node's, i.e. compareTo above zero, removes the node and
		// forwards the old node object to the manager.
		if( 0 < pair.getVersion().compareTo(version) )
		{
			treeManager.removePhantom(duid);
			treeManager.removeNode( duid, false );
			getManager().forwardData(node);
		}
	}
	
	public static void addListener( Tuid tuid )
	{
		registeredTuids.add(tuid);
	}
	
	public static void removeListener( Tuid tuid )
	{
		registeredTuids.remove(tuid);
	}
	
	public static boolean isRegisteredTuid( DataTreeNode node )
	{
		return registeredTuids.contains(node.getTuid());
	}
}
