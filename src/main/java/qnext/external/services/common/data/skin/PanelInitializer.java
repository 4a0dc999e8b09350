/*
 * Fills a Swing JPanel for one data tree node, using the given skin API.
 */
package qnext.external.services.common.data.skin;

import javax.swing.JPanel;

import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.services.api.SkinAPI;

public interface PanelInitializer
{
	public void initPanel(SkinAPI api, DataTreeNode arg, JPanel pa);
}
