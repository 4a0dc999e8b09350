package qnext.external.services.file.common.data.store;

import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.lib.visitor.Visitor;

/**
 * Visitor for walking the resources of a file system tree.
 */
public interface SearchVisitor extends Visitor {
	
	/**
	 * Called for a resource found under a visited path.
	 * @param absPath
	 * @param obj
	 */
	public void onMatch(final VirtualPath2 absPath, final KFSResource obj );

	/**
	 * Return false you do not want visit object list located within given path object
	 * @param path
	 */
	public boolean shouldDescend(final VirtualPath2 path);
	
	/**
	 * Check the path; 
	 * @param path
	 * @return status code for the path
	 */
	public int checkPath(final VirtualPath2 path);
	
	/**
	 * walkTree calls begin once before the first checkPath and end once after the walk returns.
	 */
	void begin();

	void end();
}
