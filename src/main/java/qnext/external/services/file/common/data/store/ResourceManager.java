/*
 * Routes resource lookups, listings and edits between two trees: a virtual tree for the root and
 * short paths, and a physical tree for deeper resource paths. getPathType classifies a path by
 * token count alone, and each operation that touches the physical tree first maps the virtual path
 * to a physical one through the virtual tree, failing or skipping when no mapping exists. Outcomes
 * are reported as RESULT_ codes, RESULT_NONE meaning success, and adding a single resource is
 * refused when free memory is below minMemory. With the debug build flag on, resources are checked
 * against the class expected for their path type.
 */
package qnext.external.services.file.common.data.store;

import java.util.Enumeration;

import org.w3c.dom.Element;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.PathIterator;
import qnext.external.services.file.common.data.path.TokenizedPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.lib.external.util.xml.XmlConfigurable;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;

public class ResourceManager implements XmlConfigurable {

	/**
	 * Zero means nothing to report; the negative codes are distinct failures, and loadList treats
	 * positive codes from a tree as a successful listing.
	 */
	public static final int RESULT_NONE = 0;
	public static final int RESULT_FAILURE = -1;
	public static final int RESULT_SKIPPED = -2;
	public static final int RESULT_UNKNOWN_PATH = -3;

	public static final int RESULT_NO_MEMORY = -4;


	/**
	 * Path classes from getPathType: no path, the root, paths of at most two tokens, and longer
	 * paths stored in the physical tree.
	 */
	public static final int PATH_INVALID = 0;
	public static final int PATH_VIRTUAL = 1;
	public static final int PATH_RESOURCE = 2;
	public static final int PATH_ROOT = 3;

	private VirtualRootTree virtualStore;
	private ResourceTree physicalStore = new PhysicalRootTree();

	/**
	 * Computed once at class load and shared with CachedFileStore as the free-memory floor below
	 * which new data is not loaded.
	 */
	public static double minMemory = CollectionUtil.minimumMemory();
	
	public ResourceManager() {
		this.virtualStore = new VirtualRootTree();
	}

	/**
	 * Root and virtual paths are read straight from the virtual tree; resource paths are first
	 * mapped to physical paths and yield null if no mapping is found.
	 */
	public KFSResource getResource(VirtualPath2 pathVirtual) {
		
		final int pathType = this.getPathType(pathVirtual);
		
		if (ResourceManager.PATH_INVALID == pathType) {
			Logger.log("Cannot find the path: "+pathVirtual,Logger.LogLevel.WARNING,false);
			return null;
		}

		KFSResource res = null;
		
		if ((ResourceManager.PATH_VIRTUAL == pathType) || (ResourceManager.PATH_ROOT == pathType)) {
			res = this.virtualStore.getResource(pathVirtual);
		} else {
			final VirtualPath pathPhysical = this.findPhysicalPath(pathVirtual); 
			if (null != pathPhysical) {
				res = this.physicalStore.getResource(pathPhysical);
			}
		}

		if (DebugFlags.buildFlag) {
			ResourceManager.isValidType(res, pathType);
		}

		return res;
	}

	/**
	 * Virtual and root nodes are invalidated in the virtual tree, and then, for every valid path
	 * type, the mapped physical node is invalidated as well.
	 */
	public void updateResource(VirtualPath2 pathVirtual, KFSResource newRes, boolean resourceError) {

		final int pathType = this.getPathType(pathVirtual);

		if (ResourceManager.PATH_INVALID == pathType) {
			Logger.log("Cannot find the path: "+pathVirtual,Logger.LogLevel.WARNING,false);
			return; // we don't have a valid path to resource
		}
		
		if ((ResourceManager.PATH_VIRTUAL == pathType) || (ResourceManager.PATH_ROOT == pathType)) {
			this.virtualStore.invalidateNode(pathVirtual, newRes, resourceError);
		}

		VirtualPath pathPhysical = this.findPhysicalPath(pathVirtual);
		if (null != pathPhysical) {
			physicalStore.invalidateNode(pathPhysical,newRes,resourceError);
		}

	}

	public int loadList(KFSListResource lRes) {

		int resultCode = 0;
		
		VirtualPath2 virtualPath = lRes.getPathVirtual();
		
		
		final int pathType = this.getPathType(virtualPath);
		if (ResourceManager.PATH_INVALID == pathType) {
			return ResourceManager.RESULT_FAILURE;
		}

		ResourceTree rootTree;
		TokenizedPath physicalPath = null;

		// Root children are listed from the virtual tree using the virtual path itself, since no
		// physical mapping is looked up for the root.
		if (ResourceManager.PATH_ROOT == pathType) {

			rootTree = this.virtualStore;
			physicalPath = virtualPath;

		} else {

			rootTree = this.physicalStore;
			physicalPath = this.findPhysicalPath(virtualPath);

		}
		
		if (null != physicalPath) {
			
			resultCode = rootTree.listChildResources(physicalPath,lRes);
			
		} else {
			resultCode = ResourceManager.RESULT_FAILURE;
		}


		if (resultCode > 0) {

			if (DebugFlags.buildFlag) {
				ResourceManager.checkListTypes(lRes, pathType);
			}

		} else {

			// RESULT_NONE and RESULT_SKIPPED are expected outcomes, so only other non-positive
			// codes are logged.
			if ((ResourceManager.RESULT_SKIPPED != resultCode) && (ResourceManager.RESULT_NONE != resultCode)) {
				// we don't have an error report if we skipped the resource or we skipped the listing (not present)
				Logger.log("Invalid requested path: "+virtualPath,Logger.LogLevel.WARNING,false);
			}

		}
		
		return resultCode;
		
	}

	/**
	 * Root and invalid paths are rejected because single resources are added only to the physical
	 * tree; fromCache only silences the low-memory warning.
	 */
	public int addResource(VirtualPath2 pathVirtual, KFSResource newRes, boolean additional, boolean fromCache) {

		final int pathType = this.getPathType(pathVirtual);
		if ((ResourceManager.PATH_INVALID == pathType) || (ResourceManager.PATH_ROOT == pathType)) {
			Logger.log("Path to add is invalid: "+pathVirtual,Logger.LogLevel.WARNING,true);
			return ResourceManager.RESULT_FAILURE;
		}

		if (DebugFlags.buildFlag) {
			ResourceManager.isValidType(newRes, pathType);
		}

		VirtualPath physicalPath = this.findPhysicalPath(pathVirtual);
		if (null == physicalPath) {
			return ResourceManager.RESULT_FAILURE;
		}

		int resultCode = ResourceManager.RESULT_NONE;
		double free=CollectionUtil.freeMemory();
		// With too little memory the node is only invalidated, not filled, and the caller gets
		// RESULT_NO_MEMORY.
		if (free >= ResourceManager.minMemory) {
			resultCode = physicalStore.addResource(physicalPath,newRes,additional);
		} else {
			physicalStore.invalidateNode(physicalPath,newRes,false); // only invalidates the resource! 
			if (false == fromCache) {
				Logger.logWarning("NOT ENOUGH MEMORY: minimum memory: "+ResourceManager.minMemory+" / free memory: "+free);
			}
			resultCode = ResourceManager.RESULT_NO_MEMORY;
		}

		return resultCode; 
	}

	private int addToVirtualRoot(KFSListResource listRes) {

		final VirtualPath2 pathVirtual = listRes.getPathVirtual();

		if (DebugFlags.buildFlag) {
			ResourceManager.checkListTypes(listRes, ResourceManager.PATH_ROOT);
		}

		return this.virtualStore.addResources(pathVirtual,listRes,false) ? ResourceManager.RESULT_NONE : ResourceManager.RESULT_FAILURE;
		
	}

	/**
	 * A null virtual path stands for the physical root; additional is false only there, so root
	 * lists are added as non-additional and deeper lists as additional.
	 */
	private int addToPhysical(KFSListResource listRes) {

		final VirtualPath2 pathVirtual = listRes.getPathVirtual();

		VirtualPath pathPhysical = null;
		if (null != pathVirtual) {

			pathPhysical = this.findPhysicalPath(pathVirtual);
			if (null == pathPhysical ) {
				Logger.log("Cannot find corresponded physical path of: "+pathVirtual,Logger.LogLevel.ERROR,true);
				return ResourceManager.RESULT_FAILURE;
			}

		} else {
			pathPhysical = VirtualPath.ROOT; // the owner List is the Physical Root (to add only the neither resources)
		}

		final boolean additional = !pathPhysical.isRoot();

		if (DebugFlags.buildFlag) {
			ResourceManager.checkListTypes(listRes, ResourceManager.PATH_RESOURCE);
		}

		return this.physicalStore.addResources(pathPhysical,listRes,additional) ? ResourceManager.RESULT_NONE : ResourceManager.RESULT_FAILURE;
		
	}

	
	/**
	 * Root lists go to the virtual tree first; only if that succeeds are their neither-flagged
	 * entries copied into a new list with a null path and added at the physical root. Every entry
	 * of a root list must be a VirtualResource, or the cast below throws ClassCastException.
	 */
	public int addList(KFSListResource listRes) {

		final VirtualPath2 pathVirtual = listRes.getPathVirtual();

		if (null == pathVirtual) {
			Logger.log("Null virtual path for add",Logger.LogLevel.WARNING,false);
			return ResourceManager.RESULT_FAILURE;
		}

		int resultCode = ResourceManager.RESULT_NONE;
		
		if (pathVirtual.isRoot()) {

			resultCode = this.addToVirtualRoot(listRes);

			if (ResourceManager.RESULT_NONE == resultCode) {

				// we add to physical root only the NEITHER resources
				Enumeration oldRes = listRes.getEnumResValues();

				final KFSListResource onlyNewRes = new KFSListResource(null); 
				while (oldRes.hasMoreElements()) {

					final KFSResource res = (KFSResource) oldRes.nextElement();
					
					if (true == ((VirtualResource) res).isNeitherFlag()) {
						
						// The physical entry is built from the item name through ResourceFactory
						// rather than by adding the virtual resource object.
						final KFSResource r = ResourceFactory.create(res.getPath().getItemName().intern());
						onlyNewRes.put(r);
						
					}
					
				}
					resultCode = this.addToPhysical(onlyNewRes);

			}
		} else {
			resultCode = this.addToPhysical(listRes);
		}

		return resultCode; 
		
	}

	/**
	 * Both trees are dumped only when debug tracing is on; otherwise the element is left
	 * unchanged.
	 */
	public void buildXml(Element element) {

		if (DebugFlags.debugTracing == true) {
			this.virtualStore.buildXml(element);
			this.physicalStore.buildXml(element);
		}
		
	}

	/**
	 * Same classification as getPathType, but a non-root path is invalid unless the virtual tree
	 * maps it, and when isNotForStream is false the physical node must also exist. For example, a
	 * mapped two-token path whose physical node is missing is PATH_VIRTUAL when isNotForStream is
	 * true and PATH_INVALID when it is false.
	 */
	final int checkPathExists(VirtualPath2 pathVirtual, boolean isNotForStream) {

		if (null == pathVirtual) {
			return ResourceManager.PATH_INVALID;
		}
		
		if (pathVirtual.isRoot()) {
			return ResourceManager.PATH_ROOT;
		}


		PathIterator itPathVirtual = pathVirtual.iterator();
		VirtualPath pathPhysical = this.virtualStore.findPhysicalPath(itPathVirtual);

		if (null == pathPhysical) {
			return ResourceManager.PATH_INVALID;
		}
		
		if (false == isNotForStream) { // is for stream
			itPathVirtual = pathPhysical.iterator();
			if (null == this.physicalStore.findNodeByPath(itPathVirtual)) {
				return ResourceManager.PATH_INVALID;
			}
		}

		if (2 >= pathVirtual.getTokenCount()) {
			return ResourceManager.PATH_VIRTUAL;
		}

		return ResourceManager.PATH_RESOURCE;
		
	}

	/**
	 * Consults neither tree: a two-token path is PATH_VIRTUAL and a three-token path PATH_RESOURCE
	 * even if neither exists.
	 */
	public final int getPathType(VirtualPath2 pathVirtual) {

		if (null == pathVirtual) {
			return ResourceManager.PATH_INVALID;
		}
		
		if (pathVirtual.isRoot()) {
			return ResourceManager.PATH_ROOT;
		}

		if (2 >= pathVirtual.getTokenCount()) {
			return ResourceManager.PATH_VIRTUAL;
		}

		return ResourceManager.PATH_RESOURCE;
		
	}

	/**
	 * Deletion always happens in the physical tree; virtual paths may be deleted only when forName
	 * is true, and RESULT_NONE is returned only when the mapping exists and deleteNode reports
	 * success.
	 */
	public final int deleteResource(VirtualPath2 pathVirtual, boolean forName) {

		final int pathType = this.getPathType(pathVirtual);
		if ((ResourceManager.PATH_INVALID == pathType) || (ResourceManager.PATH_ROOT == pathType)) {
			Logger.log("Invalid path for delete: "+pathVirtual,Logger.LogLevel.ERROR,true);
			return ResourceManager.RESULT_FAILURE;
		}

		if ((ResourceManager.PATH_VIRTUAL == pathType) && (false==forName)) {
			Logger.log("Cannot delete pure virtual resource: "+pathVirtual,Logger.LogLevel.ERROR,true);
			return ResourceManager.RESULT_FAILURE;
		}

		boolean result = false;
		
		final VirtualPath physicalPath = this.findPhysicalPath(pathVirtual);
		if (null != physicalPath) {
			result = this.physicalStore.deleteNode(physicalPath,forName);
		}

		return result ? ResourceManager.RESULT_NONE : ResourceManager.RESULT_FAILURE;
		
	}	

	/**
	 * Only resource paths are accepted; RESULT_NONE is returned whether or not a physical mapping
	 * was found.
	 */
	protected int replaceResource(VirtualPath2 pathVirtual, KFSResource newRes) {

		final int pathType = this.getPathType(pathVirtual);
		if (ResourceManager.PATH_RESOURCE != pathType) {
			return ResourceManager.RESULT_FAILURE;
		}
	
		VirtualPath physicalPath = this.findPhysicalPath(pathVirtual);
		if (null != physicalPath) {
			this.physicalStore.renameNode(physicalPath,newRes);
		}
		
		return ResourceManager.RESULT_NONE;
	}

	/**
	 * Shared mapping step for the physical operations; it logs a warning and returns null for a
	 * null or unmapped path, so callers need only a null check.
	 */
	private VirtualPath findPhysicalPath(VirtualPath2 pathVirtual) {

		VirtualPath pathPhysical = null;
		
		if (null != pathVirtual) {

			PathIterator itPathVirtual = pathVirtual.iterator();
			pathPhysical = this.virtualStore.findPhysicalPath(itPathVirtual);

		}
		
		if (null == pathPhysical ) {
			Logger.log("Cannot find corresponded physical path of: "+pathVirtual,Logger.LogLevel.WARNING,true);
		}

		return pathPhysical;
	}
	

	/**
	 * Debug-only check that counts list entries of the wrong class and logs how many; empty lists
	 * are skipped.
	 */
	private final static void checkListTypes(KFSListResource pListResources, int typeResource) {

		if (true == DebugFlags.buildFlag) {

			if (pListResources.size() > 0) {

				switch (typeResource) {
				case ResourceManager.PATH_INVALID:

					Logger.log("Invalid resource type id for path: "+pListResources.getPathVirtual(),Logger.LogLevel.WARNING,true);

					break;

				default:

					int nGoodLoad = 0;
					Enumeration res = pListResources.getEnumResValues();
					while (res.hasMoreElements()) {
						nGoodLoad+=ResourceManager.isValidType(res.nextElement(),typeResource) ? 1 : 0;
					}

					if (nGoodLoad != pListResources.size()) {
						Logger.log("There are invalid "+(pListResources.size()-nGoodLoad)+" resources for list: "
						           +pListResources.getPathVirtual(),Logger.LogLevel.ERROR,true);
					}


				}

			}

		}
		
	}

	/**
	 * PATH_ROOT expects VirtualResource and PATH_RESOURCE expects FileResource; any other type,
	 * PATH_VIRTUAL included, passes, and without the build flag every resource passes.
	 */
	private final static boolean isValidType(Object iResource, int typeResource) {
		
		boolean result = true;

		if (DebugFlags.buildFlag) {
			
			if (ResourceManager.PATH_ROOT == typeResource) {

				result= (true == iResource instanceof VirtualResource);

			} else if (ResourceManager.PATH_RESOURCE == typeResource) {

				result = (true == iResource instanceof FileResource);

			}

			if (false == result) {

				Logger.log("Resource"+iResource+" is not valid type: "+typeResource,Logger.LogLevel.WARNING,false);

			}
		}
		
		return result;
	}
}
