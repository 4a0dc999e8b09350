package qnext.external.services.file.common.data.store;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.ResourceFactory;

/**
 * Resource tree rooted at the physical root path.
 */
class PhysicalRootTree extends ResourceTree {

	/**
	 * Paths given to this tree must start with VirtualPath.ROOT.
	 */
	public PhysicalRootTree() {
		super(VirtualPath.ROOT, ResourceFactory.create("PhysicalPRoot"));
	}
}
