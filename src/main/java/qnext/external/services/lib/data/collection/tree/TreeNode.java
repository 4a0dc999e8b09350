package qnext.external.services.lib.data.collection.tree;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a tree whose children are found by their names; each node holds one value and knows
 * whether its children are all known (full filled).
 */
public class TreeNode<T> {

	private final Map<String, TreeNode<T>> children = new LinkedHashMap<String, TreeNode<T>>();
	private TreeNode<T> parent;
	private String name;
	private T userObject;
	private boolean fullFilled;

	public TreeNode() {
	}

	public TreeNode(T userObject) {
		this.userObject = userObject;
	}

	/** The name a value is filed under among its siblings. */
	protected String nameOf(T value) {
		return String.valueOf(value);
	}

	public T getUserObject() {
		return userObject;
	}

	public void setUserObject(T userObject) {
		this.userObject = userObject;
	}

	public String getName() {
		return name;
	}

	/** The name the node is filed under, as a tag for logs and XML. */
	public String getTagNode() {
		return name;
	}

	public synchronized boolean isLeaf() {
		return children.isEmpty();
	}

	/** Writes the node's children, by name, into the element, the whole tree down. */
	public synchronized void buildXml(org.w3c.dom.Element element) {
		for (Iterator<TreeNode<T>> it = children.values().iterator(); it.hasNext();) {
			TreeNode<T> child = it.next();
			org.w3c.dom.Element item = element.getOwnerDocument().createElement("node");
			item.setAttribute("name", child.name);
			element.appendChild(item);
			child.buildXml(item);
		}
	}

	public TreeNode<T> getParent() {
		return parent;
	}

	public boolean isFullFilled() {
		return fullFilled;
	}

	public void setFullFilled(boolean fullFilled) {
		this.fullFilled = fullFilled;
	}

	public synchronized int getChildCount() {
		return children.size();
	}

	public synchronized TreeNode<T> getChild(String childName) {
		return children.get(childName);
	}

	public synchronized Enumeration<TreeNode<T>> children() {
		return Collections.enumeration(new java.util.ArrayList<TreeNode<T>>(children.values()));
	}

	/** Puts child under the name, in place of a child of that name. */
	public synchronized void insert(String childName, TreeNode<T> child) {
		if (null != child.parent) {
			child.removeFromParent();
		}
		child.parent = this;
		child.name = childName;
		TreeNode<T> old = children.put(childName, child);
		if (null != old && old != child) {
			old.parent = null;
		}
	}

	public synchronized void remove(String childName) {
		TreeNode<T> child = children.remove(childName);
		if (null != child) {
			child.parent = null;
		}
	}

	public void removeFromParent() {
		if (null != parent) {
			parent.remove(name);
		}
	}

	public synchronized void removeAllChildren() {
		for (Iterator<TreeNode<T>> it = children.values().iterator(); it.hasNext();) {
			it.next().parent = null;
		}
		children.clear();
	}

	/** Gives the node a new name among its siblings and a new value. */
	public void rename(String newName, T value) {
		TreeNode<T> oldParent = parent;
		if (null != oldParent) {
			oldParent.remove(name);
			oldParent.insert(newName, this);
		} else {
			name = newName;
		}
		userObject = value;
	}

	/**
	 * Puts the value under the node, as the child of its name (a new child, or the one of that name
	 * taking the new value); returns the child.
	 */
	public synchronized TreeNode<T> update(T value) {
		TreeNode<T> child = children.get(nameOf(value));
		if (null == child) {
			child = newChild();
			insert(nameOf(value), child);
		}
		child.userObject = value;
		return child;
	}

	/**
	 * Makes the values the node's children: a child of the same name keeps its own children and
	 * gets the new value; when completed, children whose names are not among the values go.
	 */
	public synchronized void updateChildren(List<T> values, boolean completed) {
		Map<String, TreeNode<T>> kept = new LinkedHashMap<String, TreeNode<T>>();
		for (T value : values) {
			String childName = nameOf(value);
			TreeNode<T> child = children.get(childName);
			if (null == child) {
				child = newChild();
				child.parent = this;
				child.name = childName;
			}
			child.userObject = value;
			kept.put(childName, child);
		}
		if (!completed) {
			for (Map.Entry<String, TreeNode<T>> e : children.entrySet()) {
				if (!kept.containsKey(e.getKey())) {
					kept.put(e.getKey(), e.getValue());
				}
			}
		}
		children.clear();
		children.putAll(kept);
		fullFilled = fullFilled || completed;
	}

	/** A new child of the same kind as this node. */
	protected TreeNode<T> newChild() {
		try {
			return getClass().newInstance();
		} catch (Exception e) {
			return new TreeNode<T>();
		}
	}
}
