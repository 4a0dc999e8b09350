package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.node.TreeNode;
import qnext.external.services.common.data.payload.Payload;
import qnext.external.services.common.data.treemodel.TypeDataPair;

/**
 * Receives a payload together with the data it is for: a TypeDataPair in the jukebox's data layer,
 * a node in the photo service's. Each implementer takes the form of its layer.
 */
public interface IDataCommandable
{
	default void sendCommand(TypeDataPair tdp, Payload ipc)
	{
		throw new UnsupportedOperationException("Commands here go with a node");
	}

	default void sendCommand(TreeNode node, Payload ipc)
	{
		throw new UnsupportedOperationException("Commands here go with a TypeDataPair");
	}
}
