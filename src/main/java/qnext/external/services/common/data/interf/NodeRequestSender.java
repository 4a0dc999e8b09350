package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.node.TreeNode;

/**
 * Sends the request for a node to the peer that holds it.
 */
public interface NodeRequestSender
{
	public void requestNode(TreeNode node);
}
