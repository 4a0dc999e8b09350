/*
 * Mutable holder of per-session state: nesting and depth counters that start at 0, a pending
 * DataVersion, a DataTreeNode and a Boolean flag. The counters change only through unchecked
 * increments and decrements, so unmatched decrements make them negative. The flag stays null until
 * setFlag is called.
 */
package qnext.external.services.common.data.presenter;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.treemodel.DataTreeNode;

public class SessionState 
{
	private int nesting = 0;
	private int depth = 0;
	private DataVersion pending;
	private DataTreeNode node;
	private Boolean flag;

	public DataVersion getPending() {
		return pending;
	}
	public void setPending(DataVersion pending) {
		this.pending = pending;
	}
	
	public int getNesting() {
		return nesting;
	}
	public void incrementNesting() 
	{
		nesting++;
	}
	public void decrementNesting() 
	{
		nesting--;
	}
	public DataTreeNode getNode() {
		return node;
	}

	public void setNode(DataTreeNode node) {
		this.node = node;
	}
	
	public int getDepth() {
		return depth;
	}

	public void incrementDepth() {
		depth++;
	}

	public void decrementDepth() {
		depth--;
	}
	public Boolean getFlag() {
		return flag;
	}
	public void setFlag(Boolean flag) {
		this.flag = flag;
	}
}
