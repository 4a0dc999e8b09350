/*
 * Stores three search-result nodes, all children of a SendNodeSet's root, into a CacheStore cache
 * created with size 2. It checks that the oldest node is gone and that the newest loads back into
 * a fresh node with its child and attributes. The store is both the backing for the node set and
 * the target of store and load.
 */
package qnext.external.services.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.NodeByteValue;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeContext;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.common.data.node.Tuid;
import qnext.external.services.common.data.send.SendNodeSet;

public class CacheStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theStoreKeepsItsNewestNodesAndGivesThemBack() throws Exception {
		CacheStore store = new CacheStore(new com.zalrelix.cache.CacheManager(folder.getRoot()));
		// With room for two nodes, storing Duids 10, 11 and 12 in that order must drop 10 and keep
		// 11 and 12.
		store.createCache("photo", 2);
		SendNodeSet set = new SendNodeSet(store);
		set.init();
		RootNode root = set.getDefaultNode();
		NodeContainer[] nodes = new NodeContainer[3];
		for (int i = 0; i < nodes.length; i++) {
			// Each child is inserted under the root at index -1 with Duids 10, 11 and 12, then
			// fetched back from the root as its NodeContainer.
			root.getChildren().insert(new Tuid(SearchResultsNode.searchResultsTuid, new Duid(10 + i), NodeByteValue.getDefault()), -1);
			nodes[i] = (NodeContainer) root.getChildNode(new Duid(10 + i));
		}
		// Only node 12 gets a child (Duid 99, byte value 5), so its reload can be checked for real
		// contents.
		nodes[2].getChildren().insert(new Tuid(RootNode.rootTuid, new Duid(99), new NodeByteValue(5)), -1);
		for (int i = 0; i < nodes.length; i++) {
			store.store(nodes[i]);
		}

		assertFalse(store.contains(new Duid(10)));
		assertTrue(store.contains(new Duid(11)));
		// copy is a new node with the same Duid 12 in the same node set. load fills its children
		// from the stored node and reports true when it is found.
		NodeContainer copy = (NodeContainer) NodeFactory.createFromTuid(SearchResultsNode.searchResultsTuid,
				new NodeContext(new Duid(12), NodeType.NOT_NODE, null, set));
		assertTrue(store.load(copy));
		assertEquals(1, copy.getChildren().size());
		assertEquals(new Duid(99), copy.getChildren().getNode(0));
		assertEquals(new NodeByteValue(5), copy.getChildren().getAttributesAt(0));
	}
}
