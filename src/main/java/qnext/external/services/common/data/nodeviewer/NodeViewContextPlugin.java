package qnext.external.services.common.data.nodeviewer;

import javax.swing.JPanel;

import qnext.external.services.common.data.node.NodeManager;
import qnext.external.services.common.data.node.DataNode;
import qnext.services.api.SkinAPI;

/**
 * A node view that also needs the node set the node belongs to.
 */
public interface NodeViewContextPlugin extends NodeViewPlugin {

	void build(SkinAPI skinApi, DataNode node, NodeManager nodeSet, JPanel viewer);
}
