package qnext.external.services.common.data.reference;

import java.lang.ref.WeakReference;

import qnext.external.services.common.data.treemodel.DataTreeNode;

/**
 * A reference to a node of the data tree. While enabled it keeps the node reachable; disabled,
 * the node may be collected once nothing else holds it.
 */
public class NodeReference extends WeakReference
{
	private DataTreeNode held;

	public NodeReference(DataTreeNode node)
	{
		super(node);
	}

	public synchronized void setEnabled(boolean enabled)
	{
		held = enabled ? (DataTreeNode) get() : null;
	}
}
