/*
 * Receives an array of newly added tree nodes and an array of changed kind Duids.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.treemodel.DataTreeNode;

public interface NodeListener
{
	public void onNodesAdded(DataTreeNode[] args);
	public void onKindsChanged(Duid[] kinds);
}
