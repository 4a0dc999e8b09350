package qnext.external.services.common.cache;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.DataNode;

/**
 * Keeps the nodes of a node set between sessions: a node is stored once it is initialized, and a
 * new node of the same Duid is filled from the store instead of being fetched again.
 */
public abstract class NodeStore {

	public abstract void store(DataNode node);

	/** Fills the node from the store; false when the store does not hold it. */
	public abstract boolean load(DataNode node);

	public abstract boolean contains(Duid duid);

	/** Drops what the store keeps for the Duid. */
	public abstract void remove(Duid duid);

	/** A text of what the store keeps for the node, for error reports. */
	public String dump(DataNode node) {
		return String.valueOf(node);
	}
}
