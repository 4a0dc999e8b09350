package qnext.external.services.common.data.send;

import qnext.external.services.common.cache.CacheGroup;
import qnext.external.services.common.cache.NodeStore;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.exception.NodeLoadException;
import qnext.external.services.common.data.node.NodeLoader;
import qnext.external.services.common.data.node.NodeManager;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.node.Tuid;

/**
 * The node set of the sending side. A node it creates is filled before anyone sees it: from the
 * store when the store holds it, else by the listeners that its sender (the filter) hands it, which
 * work as extractors of the node (DataNode.isSent/setSent). The set counts the extractions that run.
 */
public class SendNodeSet extends NodeManager
{
	private DataSender filter;
	private int activeCount = 0;
	private int destroyed = 0;

	public SendNodeSet(NodeStore owner)
	{
		super(owner);
	}

	/** The sender that fills the nodes of this set. */
	public void setFilter(DataSender filter)
	{
		this.filter = filter;
	}

	/** The node loader, which also resolves the types of nodes without a known parent. */
	public NodeLoader getTypeTable()
	{
		return getNodeSet();
	}

	/** Asks for a node of the set; the request's sink receives it once it is filled. */
	public void submit(FetchRequest request)
	{
		dispatchEvent(request);
	}

	/**
	 * Creates the node and fills it. The parent's Duid stands for the extraction of the creation
	 * itself, so the node is initialized only once every extractor that the filling started has
	 * finished. Null once the set is destroyed.
	 */
	@Override
	protected DataNode createNode(Tuid tuid, Duid parent, NodeType type) throws NodeLoadException
	{
		if (1 == destroyed)
		{
			return null;
		}
		DataNode node = super.createNode(tuid, parent, type);
		Object creation = (null == parent) ? (Object) this : parent;
		node.isSent(creation);
		cacheNode(node);
		if (false == node.loadFromCache() && null != filter)
		{
			filter.attach(node);
			node.onCleanup();
		}
		node.setSent(creation, true);
		return node;
	}

	/** Starts an extraction; false once the set is destroyed. Each true is ended by endExtraction. */
	public synchronized boolean canExtract()
	{
		if (1 == destroyed)
		{
			return false;
		}
		activeCount++;
		return true;
	}

	public synchronized void endExtraction()
	{
		if (1 == destroyed)
		{
			return;
		}
		activeCount--;
	}

	/** The group cache that the set keeps its nodes in, if its store is one. */
	public CacheGroup getCacheGroup()
	{
		NodeStore owner = getOwner();
		return (owner instanceof CacheGroup) ? (CacheGroup) owner : null;
	}

	@Override
	public void destroy()
	{
		synchronized (this)
		{
			if (1 == destroyed)
			{
				return;
			}
			destroyed = 1;
		}
		super.destroy();
	}
}
