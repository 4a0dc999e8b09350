package qnext.external.services.common.data.node;

import qnext.external.services.common.data.Duid;

/**
 * What a node is created from: its Duid, the mode of its node set, the Duid of its parent and the
 * node set it lives in. Prototypes are made from a context of nulls.
 */
public class NodeContext
{
	private final Duid tuid;
	private final NodeType nodeType;
	private final Duid parent;
	private final NodeManager nodeManager;

	public NodeContext(Duid tuid, NodeType nodeType, Duid parent, NodeManager nodeManager)
	{
		this.tuid = tuid;
		this.nodeType = nodeType;
		this.parent = parent;
		this.nodeManager = nodeManager;
	}

	public Duid getTuid()
	{
		return tuid;
	}

	public NodeType getNodeType()
	{
		return nodeType;
	}

	public Duid getParent()
	{
		return parent;
	}

	public NodeManager getNodeManager()
	{
		return nodeManager;
	}
}
