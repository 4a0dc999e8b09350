/*
 * Abstract base that answers browse, get and search requests from a cached resource tree held in a
 * ResourceManager, while subclasses supply directory listing (listDirectory), path loading
 * (handlePath) and child listing (fillList). Each request first runs checkPermission, then the
 * subclass steps; every step writes its outcome into the caller's StatusMessage, and the next step
 * runs only while isSucceed() stays true. A search builds a SearchQuery and a SearchHandler, and
 * reportResult, the SearchResultListener callback, walks the tree depth first through walkTree and
 * visitNode, asking a SearchVisitor for a status code at each path. The permission manager can be
 * set only once, and checkPermission fails with code 7 until it is set.
 */
package qnext.external.services.file.common.data.store;

import java.util.zip.DataFormatException;

import org.w3c.dom.Element;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.debug.profile.Profiler;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.search.SearchCriteria;
import qnext.external.services.file.common.data.search.SearchHandler;
import qnext.external.services.file.common.data.search.SearchQuery;
import qnext.external.services.file.common.data.search.SearchResultListener;
import qnext.external.services.file.tasks.OperationHandler;
import qnext.external.services.lib.external.util.xml.XmlConfigurable;
import qnext.services.api.CommonAPI;

/**
 * Base class for file systems that keep their resources in a resource tree.
 */
public abstract class FileSystemBase implements XmlConfigurable, SearchResultListener {
	/**
	 * Listing modes passed to fillList: processRequest uses MODE_SHALLOW for a plain folder
	 * listing, and visitNode uses MODE_DEEP while walking a search.
	 */
	public static final int MODE_SHALLOW=0;
	public static final int MODE_DEEP=1;


	/**
	 * Returns null when the permission check, the optional populate load, the query init or the
	 * handler construction fails; the reason is always left in msg, so callers must read msg
	 * rather than rely on a null result.
	 */
	public OperationHandler startSearch(final Long id, final VirtualPath2 basePath, final SearchCriteria criteria, final boolean populate, final Transmitter tr,
										final StatusMessage msg) {
		OperationHandler searchHandler = null;

		// The returned status is ignored here; success or failure is read back from msg, which
		// checkPermission fills in both branches.
		checkPermission(OperationType.BROWSE, basePath,msg);
		if(true==msg.isSucceed())
		{
			// Init search
			if (populate) 
			{
				// With populate set, the base path is loaded through the subclass before the
				// search, so the walk sees current children; a load failure ends the search with
				// msg already holding the error.
				handlePath(basePath,msg);
				if(false==msg.isSucceed())
					return searchHandler;
			}

			SearchQuery sq=new SearchQuery();
			try {
				// A DataFormatException means the criteria could not be turned into a query, and
				// it is reported as error 0 on the base path.
				sq.init(criteria, this.commonapi);
			} catch (DataFormatException e) {
				e.printStackTrace();
				msg.setPathAndError(basePath, 0);
				return searchHandler;
			}
			try{
				// Catching Throwable turns any failure in building the handler into an error
				// status on msg instead of letting it escape to the caller.
				searchHandler =new SearchHandler(this, msg, basePath, tr, getPermissionManager(), sq);
			}catch(Throwable t){
				Logger.logException(t, LogLevel.ERROR);
				msg.setPathAndError(basePath, 0);
			}
		}

		// Only reached when no early return was taken, so failures from the populate load or from
		// query init are never traced here.
		if (true == DebugFlags.compressEnabled) {
			Logger.trace(DebugFlags.configLocation, "<- Server Search in: " + basePath + "; Result: " + msg.getStatus());
		}
		return searchHandler;
	}
	
	
	/**
	 * Read once when the class is initialised, so later changes to DebugFlags.startupVerbose do
	 * not switch search profiling on or off.
	 */
	protected static final boolean profileSearch = DebugFlags.startupVerbose;

	/**
	 * Runs the same search either way; only the timing differs: a Profiler log when profiling is
	 * on, otherwise a millisecond difference logged at debug level only when the FSSTraceCache
	 * logger is enabled.
	 */
	@Override
	public void reportResult(VirtualPath2 basePath, SearchVisitor v)
	{
		if(true==profileSearch)
		{
			Profiler profSearch = new Profiler(true);
			runSearch(basePath,v);
			profSearch.logElapsed(DebugFlags.tempLocation, "===== Search recursive: path "+basePath);
		}
		else
		{
			long startTime = System.currentTimeMillis();
			runSearch(basePath,v);
			long endTime = System.currentTimeMillis();
			if(true == Logger.isEnabled("FSSTraceCache", false))
				Logger.debug("Searched for: "+(endTime-startTime));
		}
	}

	private void runSearch(VirtualPath2 basePath, SearchVisitor v){
		// A non-recursive child count of 0 is taken to mean the base path is not a folder, so the
		// visitor's begin and end are never called for it.
		int children = countChildren(basePath, false);
		if(0==children)
		{
			//not a folder path can't search further
			return;
		}
		walkTree(basePath, v);
	}

	abstract public void listDirectory(final VirtualPath2 path, final boolean addParents, final StatusMessage msg);

	abstract public KMessageStatus getStatus(final VirtualPath2 path, final boolean addParents);

	/**
	 * Delegates to the ResourceManager; runSearch passes recursive false and only tests the result
	 * against 0.
	 */
	protected final int countChildren(VirtualPath2 basePath, boolean recursive)
	{
		return resourceTree.checkPathExists(basePath, recursive);
	}

	/**
	 * Without a manager this still fails the request: it sets error 7 on m and returns a new
	 * status with the same code, so callers that check only m.isSucceed() stop as well.
	 */
	public KMessageStatus checkPermission(KOperationBase operation, VirtualPath2 path, StatusMessage m)
	{
		if(null!=permissionManager)
		{
			return permissionManager.check(operation, path, m);
		}
		else{
			Logger.log("Permission manager is not init properly!", LogLevel.ERROR, true);
			m.setPathAndError(path, 7);
			KMessageStatus result = new KMessageStatus(operation, path, 7);
			return result; 
		}
	}

	// Resources tree
	protected ResourceManager resourceTree;

	public final void loadResources(KFSListResource list) {
		resourceTree.addList(list);
	}
	
	/**
	 * Returns -3 for a null resource; otherwise the resource is added under parent.getParent(), so
	 * the first argument is the resource's own path (for example /a/b/c with resource c is stored
	 * under /a/b).
	 */
	protected final int createResource(VirtualPath2 parent, KFSResource resource, boolean completed)
	{
		if (null==resource) {
			Logger.log("FSO Create: Resource is null", Logger.LogLevel.ERROR, true);
			return -3;
		}
		// The name check only logs a mismatch and does not stop the add.
		if(DebugFlags.buildFlag)
		{
			if (false==resource.getPath().getItemName().equals(parent.getItemName()))
			{
				Logger.log("Path item should correspond to resource name", Logger.LogLevel.ERROR, true);
			}
		}
		parent=(VirtualPath2) parent.getParent();
		return resourceTree.addResource(parent, resource, completed,false);
	}

	/**
	 * Deletes the node itself; clearChildren differs only in passing true to deleteResource.
	 */
	protected final int removeResource(VirtualPath2 resourcePath)
	{
		return resourceTree.deleteResource(resourcePath, false);
	}

	protected final int clearChildren(VirtualPath2 resourcePath)
	{
		return resourceTree.deleteResource(resourcePath, true);
	}

	/**
	 * Returns -3 for a null replacement; otherwise the ResourceManager's code is returned
	 * unchanged.
	 */
	protected final int renameResource(VirtualPath2 resourcePath, KFSResource newResource) {
		if (null==newResource) {
			Logger.log("FSO Rename: New resourse is null", Logger.LogLevel.ERROR, true);
			return -3;
		}
		return resourceTree.replaceResource(resourcePath, newResource);
	}

	public abstract void handleResource(KOperationBase message, VirtualPath2 name, KFSResource content);
	
	/**
	 * Put the children of the given path into the result.
	 * @param message
	 * @param resourceName
	 * @param fullRescan
	 * @param result
	 */
	public final void listResources(KOperationBase message, VirtualPath2 resourceName, boolean fullRescan, StatusMessage result) {
		processRequest(message, resourceName, fullRescan, true, result);
	}

	/**
	 * Same path as listResources but returns the single resource for the path instead of its
	 * children.
	 */
	public final void getResource(KOperationBase message, VirtualPath2 resourceName, boolean fullRescan, StatusMessage result) {
		processRequest(message, resourceName, fullRescan, false, result);
	}
	
	/**
	 * Order matters: permission check, then listDirectory with parents, then an optional rescan,
	 * and only then is the result read from the tree; each failing step returns with its error
	 * already on result.
	 */
	protected void processRequest(KOperationBase operation, VirtualPath2 resourceName, boolean fullRescan, boolean returnList, final StatusMessage result) {
		if(null==resourceName)
		{
			Logger.log("Null path", Logger.LogLevel.ERROR, true);
			result.setError(2);
			return;
		}
		checkPermission(operation, resourceName,result);
		if(false==result.isSucceed())
			return;
		listDirectory(resourceName, true, result);
		if(false==result.isSucceed())
			return;

		// The root is never rescanned, even when fullRescan is set.
		if (true == fullRescan && false == resourceName.isRoot()) {
			handlePath(resourceName, result);
			if (false==result.isSucceed())
			{
				// A failed rescan with reason 4 still falls through to build the result; reason 9
				// also removes the cached entry before returning, and any other reason just
				// returns.
				int status=result.getStatus().getReason();
				// Status 4 goes on; status 9 drops the cached resource
				if(4 != status)
				{
					if(9 == status)
						removeResource(resourceName);
					return;
				}
			}
		}

		if (true == returnList) {
			KFSListResource folder=new KFSListResource(resourceName);
			// A negative fillList result is an error code turned into a status by mapErrorCode;
			// zero or more means success, including an empty folder.
			int resourcesLength = fillList(folder, FileSystemBase.MODE_SHALLOW);
			if(resourcesLength>=0){
				result.setPathRunning(resourceName);
				result.setResource(folder);
			}else{
				result.setPathAndError(resourceName, mapErrorCode(resourcesLength));
			}
		}
		else {
			// A missing resource is reported as error 9.
			KFSResource resource=this.resourceTree.getResource(resourceName);
			if (resource!=null)
			{
				result.setPathRunning(resourceName);
				result.setResource(resource);
			}
			else
				result.setError(9);
		}
	}

	protected abstract int fillList(KFSListResource resources, int mode);
	
	/**
	 * Maps -1 to 9 and -2 to 103; every other value, including the -3 used by createResource,
	 * becomes 0.
	 */
	private int mapErrorCode(int localCode){
		int proto = 0;
		switch(localCode){
		case -1:
			proto=9;
			break;
		case -2:
			proto=103;
			break;
		default:
			break;
		}
		
		return proto;
	}
	
	
	protected abstract void handlePath(VirtualPath2 resourceName, StatusMessage loadResult);

	// == Permission manager
	protected PermissionManager permissionManager;

	protected final PermissionManager getPermissionManager() {
		return permissionManager;
	}

	protected final void setPermissionManager(PermissionManager manager) {
		// The first manager wins; a later call is logged and ignored, so the manager cannot be
		// swapped or cleared.
		if (null == permissionManager) {
			permissionManager = manager;
		}
		else {
			Logger.log("Permission manager is already init!", Logger.LogLevel.ERROR, true);
		}
	}
	
	public final void buildXml(Element element) {
		if (true == DebugFlags.debugTracing) {
			this.resourceTree.buildXml(element);
		}
	}

	protected CommonAPI commonapi;
	
	/**
	 * Each instance starts with its own empty ResourceManager, which loadResources and the
	 * resource helpers then fill.
	 */
	protected FileSystemBase(CommonAPI content) {
		this.commonapi=content;
		this.resourceTree=new ResourceManager();
			if(true==DebugFlags.timingEnabled)
				Logger.trace(DebugFlags.logLocation, "Create DS");
	}
	
		/**
		 * Walk provided tree in depth, visiting every node.
		 */
		protected int walkTree(final VirtualPath2 base, final SearchVisitor atree) {
			// Brackets the walk with the visitor's begin and end and returns the status of the
			// top-level visitNode call.
			atree.begin();
			int res = visitNode(base, atree);
			atree.end();
			return res;
		}

		/**
		 * The status from checkPath decides the node: 16, 4 and 9 are returned without listing
		 * children; 7 still lists and descends but reports no children through onMatch; any other
		 * code reports every child. A child result of 16 or 4 ends the whole walk, while other
		 * child results let the loop go on, and a finished node returns -1.
		 */
		protected int visitNode(final VirtualPath2 base, final SearchVisitor atree) {
			int res=atree.checkPath(base);
			// Status codes 16, 4 and 9 stop the walk at this path
			if(res != 16 && 4 != res && res != 9) {
				KFSListResource list = new KFSListResource(base);
				fillList(list, FileSystemBase.MODE_DEEP);
				for (int i=0; i<list.size(); i++) {
					// Cancellation is checked before each child, so a cancelled walk returns 16
					// and the parent loop stops on it too.
					if(atree.isCancelled())
						return 16;
					KFSResource child = list.get(i);
					VirtualPath2 vp = (VirtualPath2) base.getWithChild(child.getName());
					if(7 != res)
						atree.onMatch(vp, child);
					if (child.isTraversable() && atree.shouldDescend(vp)) {
						int childRes = visitNode(vp, atree);
						if (childRes == 16 || 4 == childRes) return childRes;
					}
				}
				return -1;
			}
			return res;
		}
}
