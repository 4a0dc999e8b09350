package qnext.external.services.common.data.nodeviewer;

import javax.swing.JPanel;

import qnext.external.services.common.data.node.TreeNode2;
import qnext.services.api.SkinAPI;

/**
 * A view of the nodes of one class in the node viewer: it fills the viewer's pane for the
 * selected node.
 */
public interface NodeViewPlugin {

	void build(SkinAPI skinApi, TreeNode2 node, JPanel viewer);
}
