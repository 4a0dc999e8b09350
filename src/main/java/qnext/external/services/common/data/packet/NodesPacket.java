package qnext.external.services.common.data.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.error.NodeException;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeContext;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.lib.io.serial.DataReader;

/**
 * Nodes sent to the peer: their count, then each node's fields, which begin with its Duid.
 * <p>
 * The receiving node set fills its node of that Duid. A node that it does not hold is made by its
 * parent (the container that waits for it, else the one it is known to), or is the default root;
 * a node without a parent ends the reading. The fields of a node that is initialized already are
 * read past, into a node of no node set, and it is not handed on again.
 */
public class NodesPacket extends Packet {

	private DataNode[] nodes = new DataNode[0];

	public NodesPacket() {
	}

	public NodesPacket(DataNode[] nodes) {
		this.nodes = nodes;
	}

	public DataNode[] getNodes() {
		return nodes;
	}

	public byte getPacketType() {
		return NODES;
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeShort(nodes.length);
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].writeTo(out);
		}
	}

	protected void readFields(DataReader in, PendingChildRegistry registry) throws IOException {
		int count = in.readShort();
		if (count < 0) {
			throw new IOException("Invalid node count: " + count);
		}
		synchronized (registry) {
			java.util.List filled = new java.util.ArrayList(count);
			for (int i = 0; i < count; i++) {
				// the node reads its Duid and type again with its fields
				Tuid entry = Tuid.peekTuid(in);
				Duid duid = entry.getTuid();
				DataNode node = registry.findNode(duid);
				try {
					if (null == node) {
						node = createNode(registry, duid);
					}
				} catch (NodeException e) {
					throw new IOException("Cannot make the node " + duid + ": " + e.getMessage());
				}
				if (true == node.isInitialized()) {
					// the node is live (or came from the cache): its fields are read past
					NodeFactory.createFromTuid(entry.getType(),
							new NodeContext(duid, NodeType.NOT_NODE, null, registry)).readFrom(in);
				} else {
					node.readFrom(in);
					filled.add(node);
				}
			}
			nodes = (DataNode[]) filled.toArray(new DataNode[filled.size()]);
		}
	}

	private static DataNode createNode(PendingChildRegistry registry, Duid duid) throws NodeException {
		if (RootNode.rootDuid.equals(duid)) {
			return registry.getDefaultNode();
		}
		NodeContainer parent = registry.unregister(duid);
		if (null == parent) {
			parent = registry.getNodeSet().getContainer(duid);
		}
		DataNode node = parent.getChildNode(duid);
		if (null == node) {
			throw new NodeException("Its parent " + parent.getTuid() + " does not hold it");
		}
		registry.cacheNode(node);
		return node;
	}
}
