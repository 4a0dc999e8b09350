/*
 * Maps virtual paths to physical ones: leaf nodes hold a VirtualResource carrying a physical path,
 * and findPhysicalPath joins the nearest existing leaf's physical path with the tokens left in the
 * iterator to build a VirtualPath.
 */
package qnext.external.services.file.common.data.store;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.lib.data.collection.tree.TreeNode;
import qnext.external.services.file.common.data.path.PathIterator;

/**
 * Tree of virtual paths whose leaf resources hold physical paths.
 */
class VirtualRootTree extends ResourceTree {

	/**
	 * The root resource is created with the list returned by KFSPermission.createList().
	 */
	public VirtualRootTree() {
		super(VirtualPath2.ROOT,ResourceFactory.create("VirtualRoot",KFSPermission.createList()));
	}

	/**
	 * Find physical path for virtual path.
	 */
	VirtualPath findPhysicalPath(final PathIterator iterator) {
		// The lenient lookup stops at the deepest existing node and leaves the deeper tokens in
		// the iterator; a non-leaf node there returns null.
		final TreeNode<KFSResource> node = findExistingNodeByPath(iterator);
		if (null == node) {
			return null;
		}
		if (false == node.isLeaf()) {
			Logger.log("Invalid virtual node for path: " + iterator, Logger.LogLevel.WARNING, false);
			return null;
		}
		final VirtualPath physicalPath = getPhysicalPath(node); 
		if (null == physicalPath) {
			return null;
		}
		return new VirtualPath(physicalPath,iterator);
	}
	
	private VirtualPath getPhysicalPath(final TreeNode<KFSResource> node) {
		// Nodes of this tree must hold a VirtualResource; any other resource type fails on this
		// cast.
		final VirtualResource resource = (VirtualResource) getNodeResource(node);
		if (null == resource) {
			Logger.log("Physical path is not set for node: " + node, Logger.LogLevel.ERROR, true);
			return null;
		}
		return resource.getPhysicalPath();
	}
}
