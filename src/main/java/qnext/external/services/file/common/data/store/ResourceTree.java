/*
 * In-memory tree of KFSResource nodes stored in a KNodeTreeNamed, where the first token of every
 * path must match rootPath and the remaining tokens name children from the root down. Lookups come
 * in a strict form (findChildNode, null at the first missing name) and a lenient form
 * (findDeepestNode, the nearest existing ancestor). Each node carries a fullFilled flag that
 * listChildResources uses to tell a path known to be missing (-1) from one whose children are not
 * yet loaded (-2). Writes create any missing intermediate nodes through ensureNodePath.
 */
package qnext.external.services.file.common.data.store;

import java.util.Enumeration;

import org.w3c.dom.Element;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.PathIterator;
import qnext.external.services.file.common.data.path.TokenizedPath;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.lib.data.collection.tree.KNodeTreeNamed;
import qnext.external.services.lib.data.collection.tree.TreeNode;
import qnext.external.services.lib.external.util.xml.XmlConfigurable;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Tree of KFSResource nodes under a single root path.
 */
class ResourceTree implements XmlConfigurable {

	protected ResourceTree(final KPath rootPath, final KFSResource rootItem) {
		this.tree = new KNodeTreeNamed<>(rootItem);
		this.rootPath = rootPath;
	}

	/**
	 * validatePath throws IllegalArgumentException for an empty path or a wrong root; otherwise
	 * returns 0 when the resource was stored and -1 when putResource refused it.
	 */
	protected int addResource(final TokenizedPath addPath, final KFSResource newItem, final boolean fullFilled) {
		final PathIterator pathIt = addPath.iterator();
		this.validatePath(pathIt);

		if (false == putResource(tree, pathIt, newItem, fullFilled)) {
			Logger.log("Invalid path for adding " + addPath + " name: " + newItem.getPath(), Logger.LogLevel.WARNING, true);
			return -1;
		}
		if (true == DebugFlags.logEnabled) {
			Logger.trace(DebugFlags.logLocation, "-> Add to '" + addPath + "' resource:" + newItem);
		}
		return 0;
	}

	/**
	 * Replaces the children of the node at addPath with the given list; intermediate nodes are
	 * created only when fullFilled is true.
	 */
	protected boolean addResources(final TokenizedPath addPath, final KFSListResource resources, final boolean fullFilled) {
		final PathIterator pathIt = addPath.iterator();
		this.validatePath(pathIt);

		return putResources(tree, pathIt, resources, fullFilled);
	}

	/**
	 * Get resource for given path.
	 * @param path to resource
	 * @throws IllegalArgumentException
	 * @return the resource or null
	 */
	protected KFSResource getResource(final TokenizedPath path) {
		// A missing node throws instead of returning null; null comes back only when the node
		// exists but holds no resource.
		final TreeNode<KFSResource> node = findNode(path);
		if (null == node) {
			throw new IllegalArgumentException("Cannot find a item on path: " + path);
		}

		return getNodeResource(node);
	}

	/**
	 * A null childPath returns the parent's own resource; otherwise childPath is followed strictly
	 * from the parent node.
	 */
	protected KFSResource getChildResource(final TokenizedPath parentPath, final PathIterator childPath) {
		TreeNode<KFSResource> node = findNode(parentPath);
		if (null != node && null != childPath) {
			node= findChildNode(node, childPath);
		}
		if (null == node) {
			Logger.log("Cannot find a child" + parentPath, LogLevel.ERROR, true);
			return null;
		}
		return getNodeResource(node);
	}

	/**
	 * Only the node's resource is replaced; its children and fullFilled flag stay as they were.
	 */
	protected boolean setChildResource(final TokenizedPath parentPath, final PathIterator childPath, final KFSResource resource) {
		TreeNode<KFSResource> node = findNode(parentPath);
		if (null != node && null != childPath) {
			node= findChildNode(node, childPath);
		}
		if (null == node) {
			Logger.log("Cannot find a child" + parentPath, LogLevel.ERROR, true);
			return false;
		}
		node.setUserObject(resource);
		
		return true;
	}

	/**
	 * Returns the buffer size, -1 or -2. For example, asking for /r/a/x when /r/a exists and is
	 * fullFilled but has no child x gives -1; if /r/a is not fullFilled, or the node exists but is
	 * not fullFilled, the result is -2.
	 */
	protected int listChildResources(final TokenizedPath path, final KFSListResource buffer) {
		final TreeNode<KFSResource> node = findNode(path);
		if (null == node) {
			// Find nearest node for given path, and get fullFilled flag
			if (findExistingNode(path).isFullFilled()) {
				Logger.log("Cannot find path for resource" + path, Logger.LogLevel.WARNING, false);
				return -1;
			}

			return -2;
		}

		if (false == node.isFullFilled()) {
			return -2;
		}

		// Append children
		if (0 < node.getChildCount()) {
			// Children are enumerated while holding the node's lock; null resources are logged and
			// skipped, and the returned size also counts anything the buffer held before.
			synchronized (node) {
				final Enumeration<TreeNode<KFSResource>> children = node.children();
				while (children.hasMoreElements()) {
					final TreeNode<KFSResource> childNode = children.nextElement();
					final KFSResource resource = getNodeResource(childNode);
					if (null != resource) {
						buffer.put(resource);
					}
					else {
						Logger.log("Resource is null for path: " + path+ " and child:"+childNode.getTagNode(), LogLevel.ERROR, true);
					}
				}
			}
		}

		return buffer.size();
	}

	public void buildXml(final Element element) {
		if (true == DebugFlags.debugTracing) {
			this.tree.buildXml(element);
		}
	}

	/**
	 * Returns null for a null path or any missing name, but throws when the root token is wrong.
	 */
	protected TreeNode<KFSResource> findNode(final TokenizedPath path) {
		if (null == path) {
			return null;
		}
		final PathIterator pathIt = path.iterator();
		validatePath(pathIt);

		return findChildNode(tree, pathIt);
	}

	protected TreeNode<KFSResource> findExistingNode(final TokenizedPath path) {
		if (null == path) {
			return null;
		}
		final PathIterator pathIt = path.iterator();
		validatePath(pathIt);

		return findDeepestNode(tree, pathIt);
	}

	/**
	 * The caller's iterator is consumed by the lookup, so it cannot be reused afterwards.
	 */
	protected TreeNode<KFSResource> findNodeByPath(final PathIterator pathIt) {
		validatePath(pathIt);

		return findChildNode(tree, pathIt);
	}

	protected TreeNode<KFSResource> findExistingNodeByPath(final PathIterator pathIt) {
		validatePath(pathIt);

		return findDeepestNode(tree, pathIt);
	}


	/**
	 * Consumes the root token, so after this call the iterator starts at the first child name;
	 * every lookup and write depends on this order.
	 */
	protected void validatePath(final PathIterator path) throws IllegalArgumentException {
		if (false == path.hasToken(true)) {
			throw new IllegalArgumentException("Empty path");
		}

		final String tag = path.nextToken();
		if (false == rootPath.equalIgnoreSeparator(tag)) {
			throw new IllegalArgumentException("Invalid root");
		}
	}

	/**
	 * Walks to the deepest existing node, creates nodes for any tokens still left, then stores the
	 * resource through update. The fullFilled flag is only ever set on the node that update
	 * returns, never cleared.
	 */
	private static final boolean putResource(final TreeNode<KFSResource> node, final PathIterator pathIt, final KFSResource resource, final boolean fullFilled) throws IllegalArgumentException {
		if (null == resource) {
			throw new IllegalArgumentException("Invalid resource");
		}

		if (null == resource.getPath())
		{
			Logger.log("Path for add is null", LogLevel.ERROR, true);
			return false;
		}

		TreeNode<KFSResource> replaced = null;
		TreeNode<KFSResource> parent = findDeepestNode(node, pathIt);
		if (pathIt.hasToken(true)) {
			parent = ensureNodePath(parent, pathIt);
		}

		if (null != parent) {
			replaced = parent.update(resource);

			if (fullFilled) {
				replaced.setFullFilled(fullFilled);
			}
			return true;
		}

		return false;
	}

	/**
	 * Unlike putResource, missing parent nodes are created only when completed is true; otherwise
	 * the call logs and returns false without changing the tree.
	 */
	private static final boolean putResources(final TreeNode<KFSResource> node, final PathIterator pathIt, final KFSListResource resources, final boolean completed) throws IllegalArgumentException {
		if (null == resources) {
			throw new IllegalArgumentException("Invalid resource");
		}
		TreeNode<KFSResource> parent = findDeepestNode(node, pathIt);
		if (pathIt.hasToken(true)) {
			// Try - create parent nodes
			if (false == completed) {
				Logger.log("Cannot find node for path: " + pathIt, Logger.LogLevel.ERROR, true);
				return false;
			}
			parent = ensureNodePath(parent, pathIt);
		}

		parent.updateChildren(resources.getList(), true);

		return true;
	}

	/**
	 * Sets the flag on the exact node for the path; item is used only in the log message, and a
	 * missing node returns false.
	 */
	public boolean invalidateNode(final TokenizedPath path, final KFSResource item, final boolean fullFilled) {
		final PathIterator pathIt = path.iterator();
		validatePath(pathIt);

		TreeNode<KFSResource> parent = findChildNode(tree, pathIt);
		if (null == parent) {
			if (null != item)
			{
				Logger.log("Cannot invalidate node parent on path:" + pathIt + " child:" + item.getPath().getItemName() , Logger.LogLevel.WARNING, false);
			}
			else
			{
				Logger.log("Cannot invalidate node parent on path:" + pathIt, Logger.LogLevel.WARNING, false);
			}
			return false;
		}

		parent.setFullFilled(fullFilled);
		return true;
	}

	/**
	 * Returns the last node that matched a token, so remaining tokens stay in the iterator for
	 * ensureNodePath or the caller.
	 */
	private static final TreeNode<KFSResource> findDeepestNode(final TreeNode<KFSResource> node, final PathIterator pathIt) {
		if (false == pathIt.hasToken(true)) {
			return node;
		}

		final String item = pathIt.nextToken();
		final TreeNode<KFSResource> child = node.getChild(item);

		if (null == child) {
			if (true == traceEnabled) {
			}
			pathIt.advance();
			return node;
		}

		return findDeepestNode(child, pathIt);
	}

	private static final TreeNode<KFSResource> findChildNode(final TreeNode<KFSResource> node, final PathIterator pathIt) {
		if (false == pathIt.hasToken(true)) {
			return node;
		}
		else {
			final String item = pathIt.nextToken();
			final TreeNode<KFSResource> child = node.getChild(item);

			if (null == child) {
				if (true == traceEnabled) {
					Logger.log("Stop child enum on " + item, Logger.LogLevel.WARNING, false);
				}
				return null;
			}
			else {
				return findChildNode(child, pathIt);
			}
		}
	}

	/**
	 * Creates one new empty node per remaining token under parent; these nodes hold no resource
	 * until something stores one.
	 */
	private static final TreeNode<KFSResource> ensureNodePath(final TreeNode<KFSResource> parent, final PathIterator pathIt) {
		if (false == pathIt.hasToken(true)) {
			return parent;
		}
		else {
			final String item = pathIt.nextToken();
			final TreeNode<KFSResource> child = new KNodeTreeNamed<>();
			parent.insert(item, child);
			return ensureNodePath(child, pathIt);
		}
	}

	/**
	 * childrenOnly true empties the node but keeps it, false detaches the node with its subtree;
	 * returns false for a null or missing path.
	 */
	protected boolean deleteNode(final TokenizedPath path, final boolean childrenOnly) {
		boolean deleted = false;
		if (null != path) {
			final TreeNode<KFSResource> node = findNode(path);
			if (null != node) {
				if (true == childrenOnly) {
					node.removeAllChildren();
				} else {
					node.removeFromParent();
				}
				deleted = true;
			} else {
				Logger.log("Cannot delete a node in path because it's not exists: " + path, Logger.LogLevel.WARNING, false);
			}
		}

		return deleted;
	}

	protected static final KFSResource getNodeResource(final TreeNode<KFSResource> node) {
		return node.getUserObject();
	}

	/**
	 * Static and never set in these files, so the missing-child warning in findChildNode stays
	 * off.
	 */
	private static boolean traceEnabled = false;

	private TreeNode<KFSResource> tree;
	private KPath rootPath;
	/**
	 * The node takes both its new name and its new resource from newResource, so newResource and
	 * its path must be non-null.
	 */
	public boolean renameNode(TokenizedPath path, KFSResource newResource) {
		TreeNode<KFSResource> node = findNode(path);
		if (null != node) {
			node.rename(newResource.getPath().getItemName(), newResource);
			return true;
		}else {
			Logger.log("Cannot find item for rename: " + path, Logger.LogLevel.WARNING, false);
		}
		return false;
	}

}
