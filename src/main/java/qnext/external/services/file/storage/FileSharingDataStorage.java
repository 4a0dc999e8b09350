/*
 * Keeps an in-memory tree of shared-folder resources in step with the disk, and serves list,
 * status, create, delete and move requests against that tree. init builds the path mapper,
 * resource provider, permission checker and scan cache from the configuration, then starts a
 * background scanner. The scanner's callbacks turn system paths into virtual paths and add,
 * refresh or drop the matching nodes in resourceTree. When a pass ends, the tree is written to the
 * scan cache and the soft-referenced text copy is dropped, so getCachedBuffer rebuilds it on
 * demand. Disk operations change the tree only after they succeed. init must run before anything
 * else, since the fields it sets stay null until then.
 */
package qnext.external.services.file.storage;

import com.zalrelix.filescan.BackgroundFileListener;
import com.zalrelix.filescan.BackgroundFileScanner;
import com.zalrelix.filescan.BackgroundFilter;

import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.common.operations.PermissionChecker;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.config.ResourceProvider;
import qnext.external.services.file.common.data.config.VirtualFolders;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.PathMapper;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.store.CachedFileStore;
import qnext.external.services.file.common.data.store.FileSystemBase;
import qnext.external.services.file.common.data.store.ResourceManager;
import qnext.external.services.lib.file.FileUtils;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.services.api.CommonAPI;

/**
 * Acts as the scanner's listener, so the scanner's thread runs its callbacks (fileAdded,
 * fileChanged, fileRemoved, scanStarting, scanEnding) alongside request handling.
 */
public class FileSharingDataStorage extends FileSystemBase implements BackgroundFileListener {
   private VirtualFolders config = null; // Virtual File Sharing Tree configuration
   private PathMapper pathResolver = null; // Converts virtual paths to system paths and vice versa
   private PermissionChecker fileOperations = null;
   private ResourceProvider resourceLister = null;
   /**
    * Takes a full walk of the tree at the end of each scan pass; getCachedBuffer reads it back as
    * text.
    */
   private CachedFileStore scanCache = null;
   /**
    * Null after stopScanner or shutdown; of the shown methods only restartScanner builds a new
    * one.
    */
   BackgroundFileScanner scanner = null;
   /**
    * Null until the first pass ends, which makes getCachedBuffer return an empty buffer. After
    * that it is a SoftReference that the collector may clear, and any cleared reference makes the
    * next read reload from scanCache.
    */
   private SoftReference cachedBuffer = null;
   private static final long DEFAULT_SCAN_DELAY = 3600000L; // One hour interval.
   private boolean initialScan = true; // Set false at the end of the initial scan
   private boolean traceEnabled = Logger.getBoolean("FSSTraceCache", false);
   /**
    * Set when free memory is below ResourceManager.minMemory or when addResource reports -4. It
    * keeps the low-memory warning to one per episode and is passed on to addResource.
    */
   private boolean lowMemory;

   public FileSharingDataStorage(CommonAPI comm, VirtualFolders conf) {
      super(comm);
      config = conf;
   }

   /**
    * Order matters: the permission manager must be installed before the PermissionChecker reads
    * it, and the root list must be in the tree before the scanner can report items under it.
    */
   public void init() {
      // Initialize the resources

      pathResolver = config.getPathTree();
      resourceLister = new ResourceProvider(pathResolver);
      KFSListResource sharedFolders = new KFSListResource(VirtualPath2.ROOT);
      config.listResources(sharedFolders);
      super.setPermissionManager(config.getPermissionTree());

      // Puts the configured shared folders under ROOT, so each scanned item has a parent node to
      // attach to.
      resourceTree.addList(sharedFolders);
      if (true == DebugFlags.timingEnabled) {
         Logger.trace(DebugFlags.logLocation, "Init Data storage");
      }
      // Uses the permission tree installed a few lines above; built earlier, it would see the base
      // class's previous manager.
      fileOperations = new PermissionChecker(pathResolver, super.getPermissionManager());

      // Initialize scan objects
      scanCache =
         new CachedFileStore(this.permissionManager, this.commonapi, new String((new Integer(this.hashCode())).toString()), 90000000L);

      // Spin up background scanner.
      this.startScanner();
   }

   /**
    * Adds one filter per configured shared folder. The pattern ".+" matches every name, hidden
    * files included. The first pass uses delays of 15, which scanEnding later raises.
    */
   private void startScanner() {
      scanner = new BackgroundFileScanner(this, "File Sharing Background Scaner");
      String[] allFilter = new String[] { ".+" };

      // Add a filter for every shared folder
      boolean includeHidden = true;
      Enumeration paths = config.elements();
      while (paths.hasMoreElements()) {
         KFSFolderVirtual p = (KFSFolderVirtual) paths.nextElement();
         BackgroundFilter filter = new BackgroundFilter(p.getPathSystem().toString(), allFilter, includeHidden);
         scanner.addFileFilter(filter);
      }

      scanner.setDelayBetweenFiles(15L);
      scanner.setDelayBetweenFilters(15L);
      // The interval between passes comes from the "FSTimeUpdate" setting and defaults to 3600000,
      // the same value as DEFAULT_SCAN_DELAY.
      int updatePeriod = Logger.getInt("FSTimeUpdate", 3600000);
      scanner.setDelayBetweenPasses(updatePeriod);
      if (true == traceEnabled) {
         Logger.log("FileSharing scanner timeout set to: " + updatePeriod);
      }

      // Started only after every folder filter is registered, so the first pass covers all shared
      // folders.
      scanner.start();
   }

   @Override
   public void fileChanged(String libpath) {
      // fileAdded uses the same conversion and refresh, so a changed item and a new item are
      // handled alike.
      VirtualPath2 path = pathResolver.toVirtualPath(new SystemPath(libpath));

      if (true == traceEnabled) {
         Logger.log("FileSharing: Changing: " + libpath);
      }
      updateItem(path);
   }

   /**
    * Re-reads one item from disk and attaches it under its parent. With too little memory, it
    * first refreshes the parent with no resource. Status 9 or 103 from collectResources means the
    * item is gone, so only the parent is refreshed. Status -1 means the item was read, and element
    * 0 is added. Any other status changes nothing. Every Throwable is caught and logged, so a bad
    * item never stops the scanner thread.
    */
   private void updateItem(VirtualPath2 path) {
      VirtualPath2 fsoParent = path.getParent();
      VirtualPath2 fsoPath = path;
      try {
         double memAvail = CollectionUtil.getFreeMemory();
         if (ResourceManager.minMemory > memAvail) {
            // Warns only when low memory first appears. If two callbacks in a row see too little
            // memory, the first logs and sets lowMemory, and the second stays silent.
            if (false == lowMemory) {
               Logger.warn("NOT ENOUGH MEMORY: minimum memory: " + ResourceManager.minMemory + " / free memory: " + memAvail);
            }
            resourceTree.updateResource(fsoParent, null, false);
            lowMemory = true;
         }
         else {
            lowMemory = false;
         }

         Vector changedResources = new Vector(0);
         int retStatus = resourceLister.collectResources(fsoPath, changedResources);

         if (9 == retStatus || 103 == retStatus) {
            Logger.log("File Sharing: item does not exist on recursive update. Item path: " + path.toString() + " Reason: " +
                     retStatus, Logger.LogLevel.WARNING, false);
            resourceTree.updateResource(fsoParent, null, false);
         }
         else if (-1 == retStatus) {
            int statusUpdate = resourceTree.addResource(fsoParent, (KFSResource) changedResources.get(0), false, lowMemory);
            // A return of -4 from addResource is treated as a low-memory result, so the next add
            // is told memory is short.
            if (-4 == statusUpdate) {
               lowMemory = true;
            }
            else {
               lowMemory = false;
            }
         }
      }
      catch (Throwable e) {
         Logger.log(e, Logger.LogLevel.ERROR);
      }
   }

   @Override
   public void fileAdded(String libPath) {
      VirtualPath2 path = pathResolver.toVirtualPath(new SystemPath(libPath));

      if (true == traceEnabled) {
         Logger.log("FileSharing: Adding: " + libPath);
      }
      updateItem(path);
   }

   /**
    * Drops the node straight from the tree with no disk check, because the scanner has already
    * seen the file disappear.
    */
   @Override
   public void fileRemoved(String libPath) {
      VirtualPath2 path = pathResolver.toVirtualPath(new SystemPath(libPath));

      if (true == traceEnabled) {
         Logger.log("FileSharing: Removing: " + libPath);
      }
      resourceTree.deleteResource(path, false);
   }

   @Override
   public void scanStarting() {
      if (true == traceEnabled) {
         Logger.log("FileSharing background scan starting");
      }

      // Resetting here lets each pass log a fresh warning if memory runs short again.
      lowMemory = false;
   }

   @Override
   public void scanEnding() {
      // Store the tree in the scan cache and invalidate the buffered copy
      this.walkTree(VirtualPath2.ROOT, scanCache);
      // A reference to null is used here, not a null field, so getCachedBuffer takes its reload
      // branch instead of returning the empty startup buffer.
      this.cachedBuffer = new SoftReference(null);
      if (true == traceEnabled) {
         Logger.log("FileSharing background scan ending");
      }
      // After the first full pass, the per-file and per-filter delays go up from 15 to 50 and 30,
      // which slows the later passes.
      if (this.initialScan) {
         this.initialScan = false;
         this.scanner.setDelayBetweenFiles(50L);
         this.scanner.setDelayBetweenFilters(30L);
      }
   }

   @Override
   public void fileSetStarting(String libPath) {
      VirtualPath2 path = pathResolver.toVirtualPath(new SystemPath(libPath));
      // Marks the folder whose file set is starting, with true as the last argument, unlike the
      // false passed by the other refresh calls in this class.
      resourceTree.updateResource(path, null, true);
   }

   @Override
   public void fileSetEnding(String libPath) {}

   @Override
   public void scanReset() {}

   public SystemPath toLibPath(VirtualPath2 virtualPath) {
      return pathResolver.toSystemPath(virtualPath);
   }

   /**
    * Returns an empty buffer before the first pass ends. After that it returns the softly held
    * copy, or reloads it from scanCache when the collector has cleared it.
    */
   public StringBuffer getCachedBuffer() {
      StringBuffer cacheBuf = null;

      if (null == cachedBuffer) {
         cacheBuf = new StringBuffer(0);
      }
      else {
         cacheBuf = (StringBuffer) cachedBuffer.get();
         if (null == cacheBuf) {
            cacheBuf = new StringBuffer();
            // The reload is cached only if readAllInto succeeds. On failure the unsaved buffer is
            // returned and the next call tries again.
            if (scanCache.readAllInto(cacheBuf)) {
               cachedBuffer = new SoftReference(cacheBuf);
            }
         }
      }
      return cacheBuf;
   }


   /**
    * Returns -1 on success or for the root, 4 when memory is below the minimum, 9 when the disk
    * listing fails, and 0 when an exception was caught.
    */
   private int checkPath(VirtualPath2 path) {
      // No need to get the resource if r is for the root (we know it exists).
      int retVal = -1;

      if (!path.isRoot()) {
         try {
            resourceTree.updateResource(path, null, false);

            // check if we have enough memory, return an error if not
            double memAvail = CollectionUtil.getFreeMemory();
            if (ResourceManager.minMemory > memAvail) {
               Logger.warn("NOT ENOUGH MEMORY: minimum memory: " + ResourceManager.minMemory + " / free memory: " + memAvail);
               return 4;
            }
            // create a resource for it
            KFSListResource resourceList = new KFSListResource(path, 0);
            if (false == resourceLister.fillResource(resourceList)) {
               return 9;
            }
            // check again for memory
            memAvail = CollectionUtil.getFreeMemory();
            if (ResourceManager.minMemory > memAvail) {
               Logger.warn("NOT ENOUGH MEMORY: minimum memory: " + ResourceManager.minMemory + " / free memory: " + memAvail);
               return 4;
            }

            // The new listing goes into the tree only when both memory checks passed.
            resourceTree.addList(resourceList);
         }
         catch (Throwable e) {
            Logger.log(e, Logger.LogLevel.ERROR);
            retVal = 0;
         }
      }
      return retVal;
   }

   @Override
   protected void handlePath(VirtualPath2 path, StatusMessage stat) {
      int status = checkPath(path);

      // -1 is the success code from checkPath; any other value is logged and copied into stat as
      // the error.
      if (status == -1) {
         if (null != stat) {
            stat.setPathRunning(path);
         }
      }
      else {
         Logger.log("Update is failed with error: "+status+" path:"+path, Logger.LogLevel.WARNING, true);
         if (null != stat) {
            stat.setPathAndError(path, status);
         }
      }
   }

   /**
    * Enumerates the same configured folders that startScanner turns into filters.
    */
   public Enumeration getAllPaths() {
      return config.elements();
   }

   /**
    * An unknown operation sets error 101. stat must not be null, because it is dereferenced on
    * every branch and in the trace.
    */
   public void performFSO(KFSListPath paths, KOperationBase opCode, boolean canOverwrite, Transmitter trans, StatusMessage stat) {
      if (opCode.equals(KOperationBase.CREATE)) {
         createSingle(paths, canOverwrite, stat);
      }
      else if (opCode.equals(KOperationBase.DELETE)) {
         deleteItems(paths, trans, stat);
      }
      else if (opCode.equals(KOperationBase.MOVE)) {
         moveItems(paths, stat, canOverwrite);
      }
      else {
         stat.setError(101);
      }
      if (true == DebugFlags.statsEnabled) {
         Logger.trace(DebugFlags.configLocation, "<- Server Perform FSO: " + opCode + "; with listPaths=" + paths + "; status=" +
                      stat.getStatus());
      }
   }

   /**
    * The cache is cancelled before the scanner is closed; scanner is null afterwards.
    */
   public final void shutdown() {
      if (DebugFlags.timingEnabled) {
         Logger.trace(DebugFlags.logLocation, "Update is canceled on: " + System.currentTimeMillis());
      }


      // Shutdown background processes
      scanCache.cancel();
      scanner.close();
      scanner = null;
   }

   @Override
   public void listDirectory(VirtualPath2 request, boolean checkDisk, StatusMessage stat) {
      KMessageStatus status = getStatus(request, checkDisk);

      if (status.isSucceed()) {
         stat.setPathRunning(status.getPath());
      }
      else {
         stat.setPathAndError(status.getPath(), status.getReason());
      }
   }

   /**
    * Path type 0 gives error 9. Type 1 gives 102 when the mapped system path is missing. Type 2
    * checks the disk only when checkDisk is false, giving 9 if the path is gone. Type 3 sets
    * status 1. Any other type is logged and the status is returned unchanged.
    */
   @Override
   public KMessageStatus getStatus(VirtualPath2 path, boolean checkDisk) {
      KMessageStatus result = new KMessageStatus(KOperationBase.LIST, path);
      int t = resourceTree.getPathType(path);

      if (t == 0) {
         result.setError(9);
      }
      else if (t == 1) {
         SystemPath librarypath = toLibPath(path);
         if (null == librarypath || false == librarypath.exists()) {
            result.setError(102);
         }
      }
      else if (t == 2) {
         if (!checkDisk) { // make sure the folder is still on disk
            SystemPath librarypath = toLibPath(path);
            if (null == librarypath || false == librarypath.exists()) {
               result.setError(9);
            }
         }
      }
      else if (t == 3) {
         result.setStatus(1);
      }
      else {
         Logger.log("Invalid type: " + t + "for path" + path, Logger.LogLevel.ERROR, true);
      }
      return result;
   }

   /**
    * Returns -2 when there is no resourceLister yet, that is, before init.
    */
   @Override
   protected int fillList(KFSListResource resource, int mode) {
      VirtualPath2 path = resource.getPathVirtual();
      int type = resourceTree.getPathType(path);
      int ret;

      // Try the in memory hierarchy first
      if (1 == mode || 3 == type) {
         ret = resourceTree.loadList(resource);
         if (-2 != ret || 3 == type) {
            return ret;
         }
      }

      // Update from disk
      if (null != resourceLister) {
         // Clears stale entries so the disk listing is not appended to them.
         if (0 < resource.size()) {
            resource.removeAllElements();
         }

         boolean ok = resourceLister.fillResource(resource);
         // The listing is added to the tree even when fillResource failed; the caller then sees
         // -1.
         resourceTree.addList(resource);
         return ok ? 0 : -1;
      }
      return -2;
   }

   /**
    * Does anything only when DebugFlags.debugEx is set.
    */
   public void restartScanner() {
      if (DebugFlags.debugEx) {
         scanner.close();
         scanner = null;
         startScanner();
      }
   }

   /**
    * Accepts exactly one path and sets error 2 for any other count. fileOperations.create returns
    * 0 on success, and only then is the resource read from disk and added to the tree.
    */
   private void createSingle(KFSListPath paths, boolean canOverWrite, StatusMessage stat) {
      int pathCount = paths.size();
      if (pathCount != 1) {
         if (DebugFlags.buildFlag) {
            Logger.log("Create is support only for 1 item", Logger.LogLevel.WARNING, false);
         }
         stat.setError(2);
         return;
      }
      Enumeration allPaths = paths.getAll();

      // There should only be one path in the enumeration
      VirtualPath2 path = (VirtualPath2) allPaths.nextElement();

      int status = fileOperations.create(path, canOverWrite);
      if (status != 0) {
         stat.setPathAndError(path, status);
         return;
      }
      KFSResource resource = resourceLister.getResource(path);
      stat.setPathRunning(path);
      stat.setResource(resource);
      handleResource(OperationType.CREATE, path, resource);
   }

   /**
    * Each path gets its own StatusMessage, sent through trans right away; origStat receives only
    * the summary. An empty list returns without touching origStat.
    */
   private void deleteItems(KFSListPath paths, Transmitter trans, StatusMessage origStat) {
      int pathCount = paths.size();
      if (pathCount <= 0) {
         return;
      }

      Enumeration allPaths = paths.getAll();
      int deletedCount = 0;
      int status = 0;
      VirtualPath2 filePath = null;
      KMessageStatus pathStat = null;
      VirtualPath2 notFoundPath = null;

      // Delete all of the files regardless of success/failure.
      StatusMessage stat = null;
      while (allPaths.hasMoreElements()) {
         stat = new StatusMessage(origStat.getCommand(), origStat.getPacketUID(), OperationType.DELETE, null);
         pathStat = stat.getStatus();

         filePath = (VirtualPath2) allPaths.nextElement();
         // A null entry is logged and not counted, so it alone makes the summary report a failure.
         if (null == filePath) {
            Logger.log("Srv path for delete is null", Logger.LogLevel.ERROR, false);
         }
         else {
            int result = fileOperations.delete(filePath);
            pathStat.setPath(filePath);
            if (result != 0) {
               // Keeps the last non-zero result, while notFoundPath keeps the first path that
               // failed with 9.
               status = result;
               pathStat.setError(result, false);
               if (result == 9 && null == notFoundPath) {
                  notFoundPath = filePath;
               }
            }
            else {
               handleResource(OperationType.DELETE, filePath, (KFSResource) null);
               pathStat.setStatus(2);
               deletedCount++;
            }
            if (true == DebugFlags.statsEnabled) {
               Logger.trace(DebugFlags.configLocation, "\t<- Server Perform FSO Delete: ; status=" + stat.getStatus());
            }
            trans.sendStatus(stat);
         }
      }

      // Set the response for delete acks
      if (deletedCount < paths.size()) {
         // Not every path was deleted.
         if (null != notFoundPath) {
            origStat.setPathAndError(notFoundPath, 9);
         }
         else if (1 == pathCount) {
            // only one path was given
            origStat.setPathAndError(filePath, pathStat.getReason());
         }
         else {
            origStat.setPathAndError((VirtualPath2) null, status);
         }
      }
      else {
         // When every path was deleted, notFoundPath is still null here.
         origStat.setPathRunning(notFoundPath);
         // Everything was deleted
      }
   }

   /**
    * Takes exactly two paths, source then destination; any other count sets error 2.
    */
   private void moveItems(KFSListPath paths, StatusMessage stat, boolean replace) {
      int pathCount = paths.size();
      if (pathCount != 2) {
         if (DebugFlags.buildFlag) {
            Logger.log("Move is support only for 2 items", Logger.LogLevel.WARNING, false);
         }
         stat.setPathAndError((VirtualPath2) null, 2);
         return;
      }

      Enumeration allPaths = paths.getAll();
      int status;
      VirtualPath2 path1 = (VirtualPath2) allPaths.nextElement();
      VirtualPath2 path2 = (VirtualPath2) allPaths.nextElement();

      status = fileOperations.move(path1, path2, replace);
      if (status != 0) {
         stat.setPathAndError(path1, status);
         return;
      }

      // The resource is read from the destination but passed under the source path, so
      // renameResource receives the old location and the new resource.
      KFSResource resource = resourceLister.getResource(path2);
      stat.setPathRunning(path1);
      stat.setResource(resource);
      handleResource(OperationType.MOVE, path1, resource);
   }

   @Override
   public void handleResource(KOperationBase code, VirtualPath2 path, KFSResource r) {
      // DELETE is compared with KOperationBase's constant, while CREATE and MOVE use
      // OperationType's.
      if (code.equals(KOperationBase.DELETE)) {
         removeResource(path);
      }
      else if (code.equals(OperationType.CREATE)) {
         createResource(path, r, true);
      }
      else if (code.equals(OperationType.MOVE)) {
         renameResource(path, r);
      }
      else {
         Logger.log("Invalid client FS operation: " + code, Logger.LogLevel.ERROR, true);
      }
   }

   /**
    * A null path or stat is logged and ignored. Otherwise createSingle runs on a one-element list
    * from toListPath. Only if it succeeds are access checked and FileUtils.create called, and a
    * non-zero result there becomes error 3.
    */
   public void createPath(VirtualPath2 path, StatusMessage stat) {
      if (null == path || null == stat) {
         Logger.log("KFSDataStorage:createPath NPE ", Logger.LogLevel.WARNING, false);
         return;
      }

      KMessageStatus accessStat;
      int libStatus;
      createSingle(path.toListPath(), false, stat);
      if (stat.isSucceed()) {
         accessStat = permissionManager.checkAccess(KOperationBase.CREATE, path, null);
         if (accessStat.isSucceed()) {
            // Create
            libStatus = FileUtils.create(toLibPath(path), true, true, true, null);
            if (libStatus == 0) {
               KFSResource resource = resourceLister.getResource(path);
               handleResource(OperationType.CREATE, path, resource);
            }
            else {
               stat.setPathAndError(path, 3);
            }
         }
         else {
            stat.setPathAndError(path, accessStat.getReason());
         }
      }
   }

   /**
    * Leaves scanner null, so restartScanner (with DebugFlags.debugEx set) is the only shown way to
    * start a new one.
    */
   public void stopScanner() {
      scanner.close();
      scanner = null;
   }
}
