package qnext.external.services.lib.data.tree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.external.util.path.TypedTreePath;

/**
 * The basic tagged node for the ResourceTree.
 * 
 *
 */
public class TagNode extends DefaultMutableTreeNode implements TaggedNode
{
	/**
	 * Object-ID,  the node can be found by its tag.
	 */
	protected Object tag = null;
	
	/**
	 * Constructor 
	 */
	public TagNode(Object tag, Object userObject) {
		// userObject may be null, but the tag may not. Because of the check below, matchesTag can
		// call equals on it without a null test.
		super(userObject);
		
		this.tag = tag;
		
		if (null == this.tag) {
			throw new NullPointerException("Tag cannot be null!");
		}
	}
	
	
	/**
	 * 
	 * @param parent the parent node.
	 * @return the TypedTreePath structure.
	 */
	protected TypedTreePath buildPath(TaggedNode parent)
	{
		// The recursion stops above the root. For root R with child A and grandchild B, B's path
		// is R, A, B.
		if (null == parent) {
			 return null;
		}
		
		TypedTreePath ttp = buildPath((TaggedNode)parent.getParent());
		return new TypedTreePath(ttp, parent.getTag());
	}
	
	/**
	 * Simple inline method. <br>
	 * Returns the path back to the root node.
	 * 
	 * @return TypedTreePath
	 */
	public TypedTreePath getTypedPath()
	{
		return buildPath(this);
	}
	
	
	/**
	 * Finds the direct child with the given tag.
	 * 
	 * @param tag Tag
	 * @return TaggedNode or null
	 */
	public TaggedNode findChild(Object tag)
	{
		if (0 >= getChildCount()) {
			return null;
		}
		
		// A linear scan that returns the first child whose tag is equal to the given one.
		for (Enumeration e = children(); e.hasMoreElements(); ) {
			TaggedNode ch = (TaggedNode)e.nextElement();
			
			if (true == ch.matchesTag(tag)) {
				return ch;
			}
		}
		
		return null;
	}
	
	public TaggedNode findChildFor(SortableValue so) {
		// Always null.
		return null;
	}
	
	/**
	 * Overload from the super class.
	 * 
	 * @return non-null string.
	 */
	@Override
	public String toString()
	{
		// DefaultMutableTreeNode returns null when there is no user object; this maps that to the
		// text "null".
		String s = super.toString();
		if (null == s) {
			return "null";
		}
		return s;
	}

	/**
	 * Overload from the super interface.
	 * 
	 * @return the assigned tag in the constructor.
	 */
	public Object getTag()
	{
		return tag;
	}

	/**
	 * Check if the given tag is equaled to our tag.
	 * 
	 * @param tag Object with valid tag.
	 * @return true on success.
	 */
	public boolean matchesTag(Object tag)
	{
		// A null argument gives false.
		return this.tag.equals(tag);
	}
	
	/**
	 * Same as insertChild(child, getChildCount())
	 * 
	 * @parameter child instance of TaggedNode type.
	 * @exception IllegalArgumentException if node with the same tag already exists
	 * @returns nothing
	 */
	public void addChild(TaggedNode child) 
	{
		insertChild(child, getChildCount());		
	}

	/**
	 * Insert as a child node.
	 * 
	 * @parameter child instance of TaggedNode class.
	 * @parameter index child position.
	 * @exception IllegalArgumentException if node with the same tag already exists
	 * @returns nothing
	 */
	public void insertChild(TaggedNode child, int index)
	{
		Object tag = child.getTag();
		
		// Sibling tags stay unique, and the check runs before insertion, so a rejected child
		// leaves the tree unchanged. The inherited add and insert skip this check.
		if (null != findChild(tag)) {
			// tag already exists
			throw new IllegalArgumentException("Node with the same tag already exists: " + tag);
		}

		// no node with same tag
		super.insert(child, index);
	}
}
