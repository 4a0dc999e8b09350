package qnext.external.services.common.data.ref;

import java.lang.ref.WeakReference;

import qnext.external.services.common.data.node.DataNode;

/**
 * A node set's reference to one of its nodes. It does not keep the node alive: once nobody else
 * holds the node, the collector takes it and the reference gives null. It also tells whether the
 * node was created by the node set.
 */
public class NodeRef extends WeakReference
{
	private volatile boolean created;

	public NodeRef(DataNode node)
	{
		super(node);
	}

	public void setCreated(boolean created)
	{
		this.created = created;
	}
}
