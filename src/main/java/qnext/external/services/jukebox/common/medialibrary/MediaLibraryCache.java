/*
 * Backs the media library scanner with the shared MediaContainer singleton, a private
 * LibraryTaskPool and a cache manager that is supplied later. Scanner callbacks that schedule work
 * become pool tasks: batch updates through submitUpdate, container reparenting through
 * scheduleContainerGc, and revalidation of this scanner through scheduleRevalidation. Lookups and
 * exports go straight to the container. The cache manager arrives through onConsumerRemoved, and
 * until it does shouldRestart, onScanFinished and clearCache return early. The changed flag
 * records whether the cached copy must be written again after a scan.
 */
package qnext.external.services.jukebox.common.medialibrary;

import com.zalrelix.cache.CacheManager;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

import org.w3c.dom.Element;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.external.services.jukebox.common.JukeboxConfig;
import qnext.external.services.lib.core.Binder;
import qnext.external.services.lib.core.IndexedSetter;
import qnext.external.services.lib.core.SortableValue;
import qnext.external.services.lib.data.resource.ReadOnlyProperties;
import qnext.external.services.lib.data.resource.Resource;
import qnext.services.api.BaseAPI;

/**
 * external media library api, loading cached version of media library available streams
 * and media lirbary functions.
 */
public class MediaLibraryCache extends BackgroundMediaScanner 
{
	// cache aware task execution
	private final LibraryTaskPool taskPool;
	
	// the shared media container
	private final MediaContainer container;
	
	// cache holding the stored library
	private CacheManager cacheManager;
	
	/**
	 * Binds the shared media container and creates the task pool
	 */
	MediaLibraryCache()
	{
		super();
		
		// Stays null until onConsumerRemoved receives a CacheManager, so the cache methods and
		// toString check for null before using it.
		this.cacheManager = null;
		
		// The container is a process-wide singleton, so every instance of this class reads and
		// writes the same catalogue, while each instance gets its own pool.
		this.container = MediaContainer.getInstance();
		this.taskPool = new LibraryTaskPool();
	}
	
	/**
	 * Retrieve the container extensions
	 */
	@Override
	protected String getScannerName()
	{
		return MediaContainer.getFileRegex();
	}
	
	/**
	 * Schedule media library parent-child relations garbage collection,
	 */
	@Override
	protected void scheduleAfter(final long timeDelay)
	{
		// On a pool thread after the delay, the task calls reparentResources on the container.
		taskPool.scheduleContainerGc(this.container, timeDelay);
	}

	/**
	 * Scheules a container update
	 */
	@Override
	protected Future scheduleWorker(final List paths, final IndexedSetter activeFile, final UpdateListener changeListener, final long delayMs) 
	{
		return this.taskPool.submitUpdate(this.container, paths, activeFile, changeListener, delayMs);
	}	
	
	@Override
	protected void scheduleWithDelay(final long timeMs)
	{
		// On a pool thread after the delay, the task calls revalidate on this scanner.
		taskPool.scheduleRevalidation(this, timeMs);
	}
	
	@Override
	public Resource loadItem(final SortableValue itemCode)
	{
		return this.container.findResource(itemCode);
	}
	
	@Override
	public Resource loadItems(final List uids, final SortableValue convert)
	{
		return this.container.findResourceByUid(uids, convert);
	}
	
	@Override
	public File createOutputFile(final List uids, final SortableValue convert)
	{
		return this.container.findFileByUid(uids, convert);
	}
	
	@Override
	public void exportItemsTo(final List paths, final ReadOnlyProperties md, final Object separator, final Collection fileValues)
	{
		this.container.collectValues(paths, md, separator, fileValues);
	}
	
	@Override
	public void exportToPath(final List paths, final String pathKey, final Collection fileValues)
	{
		this.container.collectValues(paths, pathKey, fileValues);
	}
	
	@Override
	public void exportItems(final List itemPaths, final ReadOnlyProperties md, final Collection mtValues) 
	{
		this.container.collectResources(itemPaths, md, mtValues);
	}
	
	@Override
	public void appendItems(final List paths, final StringBuffer sb)
	{
		this.container.appendValues(paths, sb);
	}
	
	/*
	 * Overrides content ammendment 
	 */
	@Override
	protected void processItem(final Object item, final Binder setter)
	{
		container.updateItem(item, setter);
	}
	
	/**
	 * Shuts down the task pool unless it is already shut down
	 */
	@Override
	public void ensureStarted()
	{
		// Calls shutdown only on a pool that is neither terminated nor terminating. Tasks already
		// queued still run, but the executor rejects later submissions. Otherwise the call only
		// logs.
		if(false == this.taskPool.isTerminated() && false == this.taskPool.isTerminating())
		{
			this.taskPool.shutdown();
		}
		else DebugLog.log("Executor is already destroyed!", ErrorLevel.INFO, true);
	}
	
	/*
	 * Register cache  manager items
	 */
	@Override
	public final void onConsumerRemoved(final Object consumer)
	{
		// Accepts either a BaseAPI, whose cache manager is fed back through this method, or a
		// CacheManager. Anything else throws IllegalArgumentException, and so does null, because
		// instanceof is false for null.
		if (consumer instanceof BaseAPI)
		{
			final BaseAPI entity = (BaseAPI) consumer;
			this.onConsumerRemoved(entity.getCacheManager());
		} 
		else if (false == consumer instanceof CacheManager) throw new IllegalArgumentException("Should  pass a CacheManager object");
		else
		{
			final CacheManager newCache = (CacheManager) consumer;
			
			// The first manager wins. A different later one is logged and ignored, and passing the
			// same one again just reassigns it.
			if (null == newCache) throw new NullPointerException("Invalid CacheManager!");
			else if (this.cacheManager != null && this.cacheManager != newCache)  DebugLog.log("Cache manager is already set with different value: " + this.cacheManager + "!=" + newCache, ErrorLevel.INFO, true);
			else this.cacheManager = newCache;
		} 
	}
	
	/**
	 * Loads the library from the cache when isLoad is set, otherwise stores
	 * it in the cache
	 */
	@Override
	protected synchronized boolean shouldRestart(final boolean isLoad)
	{
		boolean success = false;
		final long time = System.currentTimeMillis();
		
		String opName = null;
		if (null == cacheManager)
		{
			DebugLog.log("Cache manager is not init!", ErrorLevel.WARN, true);
			return false;
		}
		else if (isLoad)
		{
			opName = "<- Get";

			try 
			{
				// Load path: the file is resolved without being created, then acceptsFile checks
				// it against the container type through matchesPath.
				final File asset = this.resolveCacheFile(false);

				if (null != asset)
					success = this.acceptsFile(asset);
				else
					DebugLog.log("Asset from cache manager is null", ErrorLevel.INFO, false);
			}
			catch (final Exception e)
			{
				DebugLog.logThrowableAt(e, ErrorLevel.WARN);
			}
		}
		else 
		{
			opName = "-> Put";
			
			try 
			{
				// Store path: the file is resolved with create set, then isIndexable hands it to
				// the container, which writes itself through FileRegistry.saveToFile. The manager
				// is closed only after that write succeeds.
				final File container = this.resolveCacheFile(true);

				if (null != container) 
					success = this.isIndexable(container);
				if (true == success)
					cacheManager.close();
			}
			
			catch (final Exception e)
			{
				DebugLog.logThrowableAt(e, ErrorLevel.WARN);
			}
		}

		// A failure sets changed so that the next onScanFinished tries to store again, and a
		// success clears it.
		if (false == success)
		{
			DebugLog.log( opName + " Media library cache operation failed", ErrorLevel.INFO, false);
			this.changed = true;
		}
		else
		{
			this.changed = false;
		}
		
		return success;
	}
	
	/**
	 * Resolves the cache file of the container, recreating it when create is set
	 */
	private final File resolveCacheFile(final boolean create)
	{
		// The asset id is the container type. Trace with create=true: if the manager returns a
		// path that is missing on disk, the asset entry is removed and resolved once more, and if
		// that is still null or missing, null is returned. With create=false a missing file simply
		// yields null.
		final String id = container.getContainerType();
		File file = cacheManager.resolveAsset(id, create, JukeboxConfig.mediaLibraryCacheExpiration);
		
		if (null != file && false == file.exists())
		{
			DebugLog.log("JB ML File cache item does not exist: " + file, ErrorLevel.INFO, false);
			file = null;
			
			if (true == create)
			{
				this.cacheManager.removeAsset(id);
				file = cacheManager.resolveAsset(id, true, JukeboxConfig.mediaLibraryCacheExpiration);
			}
		}

		if (true == create && (null == file || false == file.exists()))
		{
			DebugLog.log("JB ML File cache item does not exist on EnsureExist=true: " + file, ErrorLevel.INFO, false);
			file = null;
		}
		
		return file;
	}
	
	/**
	 * Save the nodes to a XML library
	 */
	@Override
	protected void onScanFinished()
	{
		if (null == cacheManager)
		{
			DebugLog.log("Cache manager is not init!", ErrorLevel.WARN, true);
			return;
		}
		else if (false == this.cacheManager.assetExists(container.getContainerType()))
		{
			// A missing asset forces a store even when the scan changed nothing.
			this.changed = true;
		}
		
		if (this.changed) this.shouldRestart(false);
	}
	
	@Override
	protected void clearCache()
	{
		if (null == cacheManager)
		{
			return;
		}
		
		final String type = container.getContainerType();
		// Only the cached asset is dropped; the changed flag and the in-memory container stay as
		// they are.
		this.cacheManager.removeAsset(type);
	}
	
	/**
	 * Determines status of an object by its type 
	 */
	@Override
	protected int getItemStatus(final Object file)
	{
		// The status and both state methods return the container's own ints: getDepth here,
		// register and unregister below.
		return this.container.getDepth(file);
	}
	
	@Override
	protected int getItemState(final Object obj)
	{
		return this.container.register(obj);
	}
	
	@Override
	protected int getNewItemState(Object obj)
	{
		return this.container.unregister(obj);
	}

	@Override
	public String toString()
	{
		// Whether the asset exists is asked of the cache manager each time this string is built.
		final String result = "instance=" + this.hashCode() + "\n\tisInit:" + this.running.get()
		+ DebugLog.collectionToString("\n\tRegistered consumers: ", this.consumers.values(), 2)
		+ "\n\tTask pool: " + taskPool
		+ "\n\tContainer: " + container
		+ "\tCached: " + (null == cacheManager? "null": Boolean.toString(this.cacheManager.assetExists(container.getContainerType())))
		+ "\n\tTime update: " + this.getScanDelay()
		+ "\n\tScanner: " + this.scanner;

		return result;
	}

	@Override
	final Element toXml() 
	{
		final Element element = this.container.toElement();
		return element;
	}

	@Override
	final void onFileAdded(final File root)
	{
		// Parses the file as XML and reads its root element into the container; a file that fails
		// to parse leaves the container unchanged.
		this.container.loadFromFile(root);
	}
	
	@Override
	final void onFileRemoved(final File file)
	{
		// Writes the container's XML to the given file under the container type.
		this.container.saveToFile(file);
	}
	
	@Override
	final boolean acceptsFile(final File file)
	{
		final boolean itm =  this.container.isSupportedFile(file);
		return itm;
	}
	
	@Override
	final boolean isIndexable(final File container) 
	{
		boolean itm =  this.container.isContainerFile(container);
		return itm;
	}
}
