package qnext.external.services.lib.data.tree;

import javax.swing.tree.MutableTreeNode;

import qnext.external.services.lib.external.util.path.TypedTreePath;

/**
 * {@link TaggedNode}s are tree nodes that are found by their tag.
 * 
 */
public interface TaggedNode extends MutableTreeNode
{
	/**
	 * TagNode's addChild and insertChild reject duplicate sibling tags, so at most one child
	 * matches.
	 */
	public TaggedNode	findChild(Object tag);		// returns child associated with 'tag' or null if none
	public void      	addChild(TaggedNode node);	// just like insertChild(node, getChildCount())
	public void			removeAllChildren();		// removes all children nodes
	public Object	   	getTag();		   			// returns the associated tag
	public boolean		matchesTag(Object tag); 	// returns true if the node has the same tag
	public Object	   	getUserObject();
	/**
	 * In TagNode the path runs from the tree root down to this node.
	 */
	public TypedTreePath getTypedPath();
}
