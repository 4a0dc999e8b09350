package qnext.external.services.common.data.node;

import qnext.external.services.common.data.Duid;

/**
 * A node of the data tree as requests and commands name it: its type, Duid and version. A copy made
 * from a node keeps naming it after the node itself is gone; every {@link DataNode} is one too.
 */
public class TreeNode extends Tuid
{
	/** A copy of the node's type, Duid and version. */
	public TreeNode(Tuid node)
	{
		super(node);
	}

	protected TreeNode(Duid duid)
	{
		super(duid);
	}
}
