package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.DataNode;

/**
 * Handles the nodes and the lists of node ids that arrive from the peer.
 */
public interface NodeDataHandler
{
	public void handleNodes(DataNode[] nodes);

	public void handleTuids(Duid[] tuids);
}
