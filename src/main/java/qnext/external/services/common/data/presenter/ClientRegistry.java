/*
 * A NodeRegistry that also keeps NodeContainers registered by duid. When a subscription arrives
 * for a duid that has a registered container but no node yet, it is kept in a local
 * SubscriptionGroup instead of going to the base registry. register then notifies that group with
 * the container's pair, provided subscriptions are enabled. initialize must run before register or
 * dispatchData, because it creates the map they use.
 */
package qnext.external.services.common.data.presenter;

import java.util.HashMap;

import qnext.external.services.common.CommonFlags;
import qnext.external.services.common.cache.CacheEntry;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.SubscriptionGroup;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.common.data.interf.DataPairListener;
import qnext.external.services.common.data.interf.NodeUpdateListener;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.external.services.common.data.treemodel.NodeType;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.common.data.treemodel.TypeDataPair;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

// keeps node containers registered by duid
public class ClientRegistry extends NodeRegistry {
	/**
	 * Ignores every update; it lets the root be subscribed without a real consumer.
	 */
	private NodeUpdateListener emptyListener = new NodeUpdateListener() {
		public void onNodeUpdate(FilterMessage msg) {
		}
	};
	/**
	 * Position marker that ReceiveNotificatorManager sets on nodes it re-adds or updates.
	 */
	public static final int FLAG_MARKED = 0x100;
	private HashMap entries;

	// holds registered NodeContainers by duid

	public ClientRegistry(CacheEntry _context) {
		super(_context);
	}

	@Override
	public void initialize() {
		super.initialize();
		entries = new HashMap();
	}

	// called by GraphBuilder::buildGraph()
	public void setRepresentation(DataPairListener representation) {
		// Replaces the inherited pair listener, which receives the registry's data pairs.
		pairListener = representation;
	}

	@Override
	public RootNode createDefaultRoot() throws DataException {
		Subscription sub = new Subscription(RootNode.ROOT_DUID,
				emptyListener, true);
		// The root subscription is dispatched before the base class builds the default root.
		dispatchData(sub);
		return super.createDefaultRoot();
	}

	@Override
	public DataTreeNode createNode(TypeDataPair pair, Duid parentDuid,
			NodeType type) throws DataException {
		DataTreeNode child = super.createNode(pair, parentDuid, type);
		int state = 0;
		try {
			// A node that loads from cache is registered and marked initialized. A load failure is
			// only logged, and the node is returned uninitialized and unregistered.
			if (true == child.loadFromCache()) {
				addNode(child);
				child.setInitialized(true);
			}
		} catch (Exception ex) {
			DebugLog.logThrowable(ex);
		}
		// Receiver-only nodes are also added to their parent's child list. The parent must already
		// be found and be a NodeContainer, or this throws.
		if (type == NodeType.RECEIVER_ONLY) {
			DataTreeNode pn = findNode(parentDuid);
			((NodeContainer) pn).getChildren().addChild(pair, -1);
		}
		return child;
	}

	@Override
	public void dispatchData(Subscription subscription) {

		Duid duid = subscription.getDuid();
		DataTreeNode node = null;
		// The lookup and the group update are locked together with register and unregister.
		// Example: if duid X has a container but no node, a group for X is created if needed,
		// updated and the method returns. If X has a node, it falls through to the base class.
		synchronized (this) {
			node = findNode(duid);
			if (null == node && true == entries.containsKey(duid)) {
				// a container is registered for this duid
				SubscriptionGroup sub = getSubscriptions(duid);
				if (null == sub)
					sub = createSubscriptions(duid);

				sub.updateSubscription(subscription);
				return;
			}
		}

		// Runs outside the lock.
		super.dispatchData(subscription);
	}

	public synchronized void register(Duid duid,
			NodeContainer container) {
		entries.put(duid, container);

		if (true == CommonFlags.SUBSCRIPTIONS_ENABLED) {
			// now it needs to be immediately updated

			SubscriptionGroup group = getSubscriptions(duid);

			if (null != group) {
				// Only when a group already exists for the duid is it told about the pair the
				// container holds for that duid.
				TypeDataPair pair = container.getChildren()
						.getPair(duid);

				group.notifyTreeListeners(pair);
			}
		}
	}

	public synchronized NodeContainer unregister(Duid duid) {
		NodeContainer container = (NodeContainer) entries.remove(duid);
		return container;
	}

	public synchronized boolean isRegistered(Duid duid) {
		return entries.containsKey(duid);
	}

}
