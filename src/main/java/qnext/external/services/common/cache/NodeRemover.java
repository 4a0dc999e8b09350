package qnext.external.services.common.cache;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeContext;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeType;
import qnext.external.services.common.data.node.DataNode;

/**
 * Removes the cached copies of nodes from the store that keeps them.
 */
public class NodeRemover {

	private final NodeStore store;

	public NodeRemover(NodeStore store) {
		this.store = store;
	}

	public void remove(Duid duid) {
		if (store.contains(duid)) {
			store.remove(duid);
		}
	}

	/**
	 * Removes the cached contents of the container: every child, and the contents of the children
	 * that are containers themselves and are cached. The container's own entry stays. A cached
	 * child container is read into a node of no node set mode, only to find its children.
	 */
	public void remove(NodeContainer container) {
		NodeContainer.ChildList children = container.getChildren();
		int count = children.size();
		for (int i = 0; i < count; i++) {
			Duid child = children.getNode(i);
			if (store.contains(child)) {
				DataNode node = NodeFactory.createFromTuid(children.getTypeAt(i),
						new NodeContext(child, NodeType.NOT_NODE, container.getTuid(), container.getDataTree()));
				if (node instanceof NodeContainer && store.load(node)) {
					remove((NodeContainer) node);
				}
				store.remove(child);
			}
		}
	}

	/**
	 * Removes the node's entry; a mode other than 0 (see {@link CacheStore.Config}) also removes
	 * the entries of its cache items.
	 */
	public void remove(DataNode node, int mode) {
		remove(node.getTuid());
		if (0 != mode) {
			NodeStoreKey[] items = node.getCacheItems();
			for (int i = 0; null != items && i < items.length; i++) {
				if (items[i] instanceof Duid) {
					remove((Duid) items[i]);
				}
			}
		}
	}

	public void remove(DataNode node) {
		remove(node.getTuid());
	}
}
