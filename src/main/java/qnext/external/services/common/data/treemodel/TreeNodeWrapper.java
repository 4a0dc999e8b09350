/*
 * Adapts a data tree node to Swing's TreeNode so that a tree view can walk it. Children are found
 * by position in the wrapped container's child list. When the wrapper is marked cached, getChildAt
 * reuses a node already in the model; otherwise it creates one from the child's Tuid, possibly
 * restoring it from the cache. Each call returns a new wrapper, and wrappers compare equal when
 * they wrap equal nodes.
 */
package qnext.external.services.common.data.treemodel;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import qnext.external.services.common.cache.CacheEntry;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.skin.NodeViewer.ViewNodeSet;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.develop.diagnostics.DebugLog;

public class TreeNodeWrapper implements TreeNode {

	private NodeRegistry model;
	private CacheEntry listener;
	
	private DataTreeNode data ;
	/**
	 * True only for wrappers around a node that getChildAt had to create.
	 */
	private boolean fresh;
	/**
	 * When true, getChildAt first asks the model for an existing child node.
	 */
	private boolean cached;

	public TreeNodeWrapper(NodeRegistry model, CacheEntry listener, DataTreeNode data, boolean cached, boolean fresh) { 
		this.data = data;
		this.model = model;
		this.listener = listener;		
		this.cached = cached; 
		this.fresh = fresh;
	}
	
	public void setCached(boolean cached) {
		this.cached = cached;
	}
	
	public boolean isFresh() {
		return fresh;
	}
	
	public DataTreeNode getData() {
		return data;
	}
	
	public int getChildCount() {
		// Assumes the wrapped node is a container; isLeaf is true for any other node.
		NodeContainer children = (NodeContainer)data;
		int result = children.getChildren().size(); 
		return result;
	}

	public boolean getAllowsChildren() {
		return !isLeaf();
	}

	public boolean isLeaf() {
		boolean result = !(data instanceof NodeContainer); 
		return result;
	}

	public Enumeration children() {
		return null;
	}

	public TreeNode getParent() {
		// The root has no parent, and a DataException while finding the parent is logged and also
		// gives null.
		if ( ! data.getDuid().equals( RootNode.ROOT_DUID ) )
		{
			DataTreeNode parent = null;
			try {
				parent = data.getParent();
			}
			catch (DataException ex) {
				DebugLog.logThrowableAt( ex, DebugLog.ErrorLevel.WARN );
				return null;
			}
			
			// The parent wrapper shares this one's model, listener and cached flag, and it is
			// never fresh.
			return new TreeNodeWrapper(model, listener, parent, cached, false);
		}
		return null;
	}

	public TreeNode getChildAt(int index) {
		NodeContainer children = (NodeContainer)data;
		Duid childId = children.getChildren().getIdAt( index );
		Tuid childTuid = children.getChildren().getTuidAt( index );
		
		DataTreeNode child = null;
		if (true == cached )
			child = model.findNode( childId );
				
		if (null == child) {
			// A missing child is registered with the relation manager under this container before
			// it is created.
			model.getGarbageHandler().onNodeReady(childId, children);
			child = NodeFactory.createNode(childTuid, new TreeEntry( childId, NodeType.NOT_NODE, null, model));
			// a child restored from the cache is handed to the view set and wrapped as not cached
			if (true == child.loadFromCache()) {
				ViewNodeSet models = (ViewNodeSet)model;
				models.cacheNode( child );		
				return new TreeNodeWrapper(model, listener, child, false, true);
			}
			else
				return new TreeNodeWrapper(model, listener, child, true, true);
		}
		else
			return new TreeNodeWrapper(model, listener, child, true, false);
	}

	public int getIndex(TreeNode node) {
		Duid childId = ((TreeNodeWrapper)node).data.getDuid();
		// Returns -1 when the node is not a child of this container.
		int index = ((NodeContainer)data).getChildren().indexOf( childId );
		return index;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		TreeNodeWrapper other = (TreeNodeWrapper)obj;
		boolean result = data.equals(other.data);
		return result;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Uses the wrapped node's hash, which matches equals.
		int result = data.hashCode();
		return result;
	}
	
	public static void setListener(NodeRegistry model, CacheEntry listener) { 
		// Static: stores the listener on the given registry, not on any wrapper.
		model.context = listener;
	}
}
