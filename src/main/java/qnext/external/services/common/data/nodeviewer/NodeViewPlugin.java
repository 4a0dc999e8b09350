package qnext.external.services.common.data.nodeviewer;

import javax.swing.JPanel;

import qnext.external.services.common.data.node.DataNode;
import qnext.services.api.SkinAPI;

/**
 * A view of the nodes of one class in the node viewer: it fills the viewer's pane for the
 * selected node.
 */
public interface NodeViewPlugin {

	void build(SkinAPI skinApi, DataNode node, JPanel viewer);
}
