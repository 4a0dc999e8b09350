/*
 * Builds a root with two children on a sending SendNodeSet, encodes it in a NodesPacket, and
 * parses the bytes against a PendingChildRegistry. The received node is the registry's root node
 * and is not initialized. Yet it already carries both children's Duids, types and attributes, and
 * the registry's node set links the children to the root.
 */
package qnext.external.services.common.data.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.NodeByteValue;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.common.data.send.SendNodeSet;

public class NodesPacketTest {

	@Test
	public void aContainerSentInANodesPacketArrivesWithItsChildren() throws Exception {
		SendNodeSet sender = new SendNodeSet(null);
		sender.init();
		RootNode root = sender.getDefaultNode();
		// The children are Duid 7 (search-results type, byte value 3) and Duid 8 (root type,
		// default value). Inserted at index -1 they keep this order, which the index checks below
		// rely on.
		root.getChildren().insert(new Tuid(SearchResultsNode.searchResultsTuid, new Duid(7), new NodeByteValue(3)), -1);
		root.getChildren().insert(new Tuid(RootNode.rootTuid, new Duid(8), NodeByteValue.getDefault()), -1);

		byte[] wire = new NodesPacket(new RootNode[] { root }).toBytes();

		// Packet.parse is given the registry, and the parsed root turns out to be the very node
		// the registry returns from findRootNode.
		PendingChildRegistry receiver = new PendingChildRegistry(null);
		receiver.init();
		List packets = Packet.parse(wire, receiver);
		assertEquals(1, packets.size());
		NodeContainer received = (NodeContainer) ((NodesPacket) packets.get(0)).getNodes()[0];

		assertSame(received, receiver.findRootNode());
		// The node counts as not initialized even though its child list was filled from the
		// packet.
		assertFalse(received.isInitialized());
		NodeContainer.ChildList children = received.getChildren();
		assertEquals(2, children.size());
		assertEquals(new Duid(7), children.getNode(0));
		assertSame(SearchResultsNode.searchResultsTuid, children.getTypeAt(0));
		assertEquals(new NodeByteValue(3), children.getAttributesAt(0));
		assertEquals(new Duid(8), children.getNode(1));
		assertSame(RootNode.rootTuid, children.getTypeAt(1));
		// the children are known to the receiving node set under their parent
		assertEquals(RootNode.rootDuid, receiver.getNodeSet().findParents(new Duid(7)).iterator().next());
	}
}
