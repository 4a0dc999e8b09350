package qnext.external.services.common.data.skin;

import javax.swing.JPanel;

import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.services.api.SkinAPI;

/**
 * Adds buildPanel, which takes a NodeRegistry along with the skin API, the node and the target
 * JPanel, and keeps initPanel from PanelInitializer.
 */
public interface SkinPanelBuilder extends PanelInitializer 
{
	public void buildPanel(SkinAPI arg, DataTreeNode arg1, NodeRegistry nc, JPanel pa);
}
