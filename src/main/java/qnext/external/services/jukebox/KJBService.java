/*
 * Runs the jukebox server side of a service. During initialization it links the zone
 * configuration, a shared asset cache and the shared background media scanner, registers as a scan
 * consumer for the configured folders, and may start a background preprocessor. The send task that
 * streams the media library tree is built lazily under a lock and handed to clients. It is torn
 * down only when no client is active and no preprocessing runs, and the destroy calls then run on
 * a separate thread. When the scanner notifies the preprocess listener, preprocessing restarts and
 * the root version is raised so the library is sent again.
 */
package qnext.external.services.jukebox;

import java.io.File;
import java.util.Collection;
import java.util.List;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.base.ServerBase;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.CommonFlags;
import qnext.external.services.common.cache.CacheEntry;
import qnext.external.services.common.cache.AssetCacheManager;
import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.skin.NodeViewer;
import qnext.external.services.common.data.send.SendTask;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.common.data.treemodel.TuidResolver;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.server.JukeboxClient;
import qnext.external.services.jukebox.server.JukeboxPreprocessor;
import qnext.external.services.jukebox.audio.chunk.ZoneTreeFilter;
import qnext.external.services.jukebox.common.JukeboxConfig;
import qnext.external.services.jukebox.common.JukeboxService;
import qnext.external.services.jukebox.common.ServiceInitializer;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.info.MediaInfoNode;
import qnext.external.services.jukebox.common.medialibrary.BackgroundMediaScanner;
import qnext.external.services.jukebox.common.medialibrary.UidItemFactory.UidItem;
import qnext.external.services.jukebox.common.media2.QualityLevel;
import qnext.external.services.jukebox.common.media.MediaNode;
import qnext.external.services.jukebox.common.media.TreeNodeRegistry;
import qnext.external.services.jukebox.common.trace.DebugSettings;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.lib.core.Binder;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public class KJBService extends ServerBase {

    /**
     * object gate to handle internal thread in a reentrant way.
     */
	private Object lock = new Object();
	
    /**
     * Obtained per product id and may be null when the manager has none; it is still passed to the
     * factory and to every send task.
     */
    private CacheEntry cache;
    /**
     * Attached to the cache and registered against each new send task; the free thread removes
     * that registration again.
     */
    private MediaInfoNode cacheFactory;
    /**
     * Null until initNodeSet builds it and null again after doFreeResources; it is only read or
     * replaced while holding the lock.
     */
    private SendTask sendNodeSet;
    /**
     * Set as the send task's listener; it is created and cleared together with sendNodeSet.
     */
    private ZoneTreeFilter nodeSetConfig;
    /**
     * Keeps the last created instance even after stopPreprocess, so freeResources can still ask
     * whether it is running.
     */
    private JukeboxPreprocessor preprocessor;
	/**
	 * Registered with the singleton scanner during initialization and removed from it in
	 * closeService.
	 */
	private Binder preprocessListener;

	// monitoring to diagnose sending of media library
    private NodeViewer nodeSetMonitor;
    
    /**
     * Created even when there is no zone configuration, and handed to each send task's garbage
     * handler.
     */
    private TuidResolver resolver;
    /**
     * Read once when the class loads, so later changes to the setting have no effect.
     */
    private static final boolean traceFreeResources = DebugLog.getBoolean("FreeResourcesOnDisconnectTrace", false);
    
    @Override
    public ServiceConstants getConstant() {
    	return JukeboxService.getInstance();
    }

    /**
     * Returns a client object.
     */
    public KBaseClient newClientObject(CommonAPI api, BroadcastNode bootNode, Object service) {
        // Passes this service as the service object; JukeboxClient casts it back to KJBService.
        return new JukeboxClient(api, bootNode, service);
    }

    @Override
    public boolean initializeService(String volumeName, String version) {
    	// Base initialization runs first, and its result is returned unchanged whatever the
    	// jukebox setup below does.
    	boolean status = super.initializeService(volumeName, version);
    	DebugSettings.init();
    	ServiceInitializer.init();
    	new TreeNodeRegistry();
    	KJBZoneConfiguration zoneConfig = (KJBZoneConfiguration)getConfiguration().getZoneConfiguration();
    	if (null != zoneConfig) {
    		// Needed before the scan interval is read below through
    		// zoneConfig.getClientServerConfiguration().
    		zoneConfig.setClientServerConfiguration((KJBClientServerZoneConfiguration)getConfiguration().getClientServerZoneConfiguration());
        	// setup the jukebox cache
            cache = AssetCacheManager.getCache(api, getConstant().getProductId());
            // A missing cache is only logged; setup continues with a null cache.
            if (null == cache) {
        		String className = getClass().getName();
        		DebugLog.logMessage("Without cache in " + className);
            }
            
            BackgroundMediaScanner bgSearchTask = BackgroundMediaScanner.getInstance();
            bgSearchTask.onConsumerRemoved(api);
            if (true == JukeboxConfig.showTreeMediaLibrary) {
            	bgSearchTask.initSkin(null);
            }
            // closeService reads the same folders and interval again and passes them to
            // removeConsumer.
            int period = zoneConfig.getClientServerConfiguration().getMediaScanInterval();
            List folders = zoneConfig.getFolders();
            // only registers when at least one folder is defined
            if (0 < folders.size()) {
            	bgSearchTask.addConsumer(true, this, folders, period);
            }
            
            // setup the node factory using the cache
            cacheFactory = new MediaInfoNode();
            // The suffix is the decimal thread id; for example, thread 7 gives "7".
            int threadId = api.getServerThreadID();
            cacheFactory.setSuffix(String.valueOf(threadId));
            cacheFactory.attachTo((Cacheable)cache);
            
			// register the preprocess listener
			preprocessListener = new PreprocessListener();
			bgSearchTask.addListener(preprocessListener);
            
            // initialize background preprocessing
            initPreprocess();
    	}
        // setup the tuid resolver
        resolver = new NodeResolver();
        return status;
    }

    /**
     * Returns without changes unless LOW quality is allowed and background processing is enabled.
     * Otherwise it stops any current preprocessor before creating a replacement, so repeated calls
     * from the listener never leave an older instance registered.
     */
    protected void initPreprocess() {
		KJBClientServerZoneConfiguration zoneCfg = (KJBClientServerZoneConfiguration)getConfiguration().getClientServerZoneConfiguration();
		if (false == zoneCfg.getAllowedQualities().contains(QualityLevel.LOW)) {
			return;
		}
		if (false == zoneCfg.isBackgroundProc()) {
			return;
		}		
		stopPreprocess();
		KJBZoneConfiguration zoneConfig = (KJBZoneConfiguration)getConfiguration().getZoneConfiguration();
		// setup data provider
        BackgroundMediaScanner bgSearchTask = BackgroundMediaScanner.getInstance();
        // The scanner's matches for the configured folders become the preprocessor's work items.
        Collection items = bgSearchTask.findMatches(zoneConfig.getFolders());
        preprocessor = new JukeboxPreprocessor(this);
        preprocessor.start(items);
        preprocessor.start();
		// Both static registrations are undone elsewhere: the preprocessor in stopPreprocess and
		// the api in closeService.
		JukeboxPreprocessor.addApi(api);
        JukeboxPreprocessor.addPreprocess(preprocessor);
	}
    
    protected void stopPreprocess() {
    	// Nothing to stop before the first initPreprocess that got past its checks.
    	if (null == preprocessor) {
    		return;
    	}
		preprocessor.stop();
        JukeboxPreprocessor.removePreprocess(preprocessor);
	}

    @Override
    public void closeService() {
    	// Any exception is logged at WARN level and skips the remaining steps, but the base
    	// closeService in finally always runs.
    	try {
    	  stopPreprocess();	
		  KJBZoneConfiguration zoneConfig = (KJBZoneConfiguration)getConfiguration().getZoneConfiguration();
		  if (null != zoneConfig) {
			// unregister from the background file scanner
			BackgroundMediaScanner bgSearchTask = BackgroundMediaScanner.getInstance();
			int period = zoneConfig.getClientServerConfiguration().getMediaScanInterval();
			List folders = zoneConfig.getFolders();
			// Same condition as for addConsumer, so removal only happens for a registration that
			// was made.
			if (0 < folders.size()) {
				bgSearchTask.removeConsumer(true, this, folders, period);
			}
			bgSearchTask.removeListener(preprocessListener);
		  }
		  
          // Frees unconditionally, even while clients are active, unlike freeResources.
          doFreeResources();
            
          if (null != zoneConfig) {
            // The cache is released only on the path where initialization acquired it.
            AssetCacheManager.releaseCache(cache);
          }
			
		  JukeboxPreprocessor.removeApi(api);
    	} catch (Exception e) {
    		DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
    	} finally {
    		super.closeService();
    	}		
		
	}

    /**
     * Idempotent: it returns at once when a send task exists. Otherwise it builds a filter and a
     * send task around the cache, links the resolver and the cache factory, and adds a monitor
     * only when the viewer flag is set.
     */
    public void initNodeSet() {
    	synchronized (lock) {
    	    if (null != sendNodeSet) {
    	        return;
    	    }
    	    // get configuration for this connection
    	    KJBZoneConfiguration zoneConfig = (KJBZoneConfiguration)getConfiguration().getZoneConfiguration();
    	    nodeSetConfig = new ZoneTreeFilter();
    	    nodeSetConfig.setZoneConfiguration(zoneConfig);
            sendNodeSet = new SendTask(cache);
            sendNodeSet.initialize();
            sendNodeSet.setListener(nodeSetConfig);
    	    sendNodeSet.getGarbageHandler().setTuidResolver(resolver);
    	    // This mapping is removed by the free thread in doFreeResources.
    	    MediaInfoNode.putNodeSetCacheFactory(sendNodeSet, cacheFactory);
    	    // set up the node set monitor to diagnose sending of media library
    		if (true == CommonFlags.nodeViewerEnabled) {
    			nodeSetMonitor = new NodeViewer(sendNodeSet, null);
    			nodeSetMonitor.installKeyProcessor();
    		}
    	}
    }

    /**
     * Called on client thread removal and when the preprocessor stops. It frees only when a send
     * task exists, its active count is zero, and any preprocessor is not running; for example, an
     * active count of 1 keeps everything.
     */
    public void freeResources() {
    	synchronized (lock) {
			if ((null == sendNodeSet) || (null == nodeSetConfig)) {
				return;
			}
			// resources are kept while a client is connected
			if (0 != sendNodeSet.getActiveCount()) {
				if (true == traceFreeResources) {
					DebugLog.logDefault("Don't free resources. A client is connected.");
				}
				return;
			}
			// consider preprocessing
			if (null != preprocessor) {
				if (true == preprocessor.isRunning()) {
					if (true == traceFreeResources) {
						DebugLog.logDefault("Don't free resources. Preprocessing is running.");
					}
					return;
				}
				
			}
			// done - free resources
			doFreeResources();
    	}
    }
    
	/**
	 * The fields are cleared right away under the lock, so a later initNodeSet builds a fresh set
	 * while the old one is destroyed asynchronously. When sendNodeSet is already null, the thread
	 * skips the null entries and no registry removal happens.
	 */
	protected void doFreeResources() {
		synchronized (lock) {
			// handle tracing
			if (true == traceFreeResources) {
				DebugLog.logDefault("Free resources.");
			}
			// destroy viewer
    		if (true == CommonFlags.nodeViewerEnabled) {
    			if (null != nodeSetMonitor) {
    				nodeSetMonitor.destroy();
    			}
    		}
			// free the resources in a separate thread 
			final Object[] resources = {nodeSetConfig, sendNodeSet};
			// clean the references
			final SendTask sendTask = sendNodeSet;
			nodeSetConfig = null;
			sendNodeSet = null;
			// Order in the thread: the filter is destroyed, then the send task, then the cache
			// factory mapping is removed.
			Thread thread = new Thread("JB: Free resources thread") {
				public void run() {
					// first destroy the resources
					for (int i = 0; i < resources.length; i++) {
						if (null != resources[i]) {
							((Destroyable)resources[i]).destroy();
						}
					}
					// then remove the send task from the registry
					if (null != sendTask) {
						MediaInfoNode.removeNodeSetCacheFactory(sendTask);
					}
				}
			};
			// The thread is not joined; this method returns before destruction finishes.
			thread.start();
		}
	}

	/**
	 * Builds the send task on demand. A caller may keep the returned reference after a later free
	 * has destroyed it.
	 */
	public SendTask getSendNodeSet() {
	    synchronized (lock) {
	        initNodeSet();
	        return sendNodeSet;
	    }
	}
	
	@Override
	public void threadRemoved(BroadcastNode client, int threadId) {
	    // After base handling, resources are freed only if no client remains active.
	    super.threadRemoved(client, threadId);
	    freeResources();
	}
	
	/**
	 * Return searchable contents of the service.
	 */
	@Override
	public String getContentSearchData() {
		// get content from the associated file scanner task. 
        KJBZoneConfiguration zoneConfig = (KJBZoneConfiguration)getConfiguration().getZoneConfiguration();
		// Without a zone configuration there is nothing to search.
		if (null == zoneConfig) {
			return "";
		}
		List folders = zoneConfig.getFolders();
		BackgroundMediaScanner bgSearchTask = BackgroundMediaScanner.getInstance();
		StringBuffer buffer = new StringBuffer();
		// The scanner appends the searchable text for the configured folders into the buffer.
		bgSearchTask.appendItems(folders, buffer);
		return buffer.toString();
	} 
	
	@Override
	protected ConfigParams getClientServerConfigParams() {
  		String appName = "JBConfiguration";
    	return new ConfigParams(KJBClientServerZoneConfiguration.class, appName);
	}

	
	@Override
	protected ConfigParams getServerConfigParams() {
		String appName = "JBConfiguration";
		return new ConfigParams(KJBZoneConfiguration.class, appName);
	}


	/**
	 * Restarts preprocessing, then forces a resend. It reads the send task and root under the lock
	 * but changes the version outside it, and does nothing more when there is no send task or root
	 * yet.
	 */
	private class PreprocessListener implements Binder {
		
		public void bind(Object task, Object notification) {
			// initialize background preprocessing
			initPreprocess();
			// force an update 
			RootNode rootNode = null;
			SendTask nodeSet = null;
			synchronized(lock) {
				if (null == sendNodeSet) {
					return;
				}
				nodeSet = sendNodeSet;
				rootNode = (RootNode)sendNodeSet.getRoot();
				if (null == rootNode) {
					return;
				}
			}
			// set a new version of the root node to force sending of the media library 
			DataVersion newVersion = rootNode.getVersion().plus(1);
			// Marks the root as unsent so the raised version is transmitted.
			nodeSet.setNodeSent(RootNode.ROOT_DUID, false);
			DataException exception = null;
			try {
				nodeSet.setVersion(newVersion);
			} catch (DataException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Maps a Duid's long value through a UidItem to scanner lookups over the configured folders.
	 * tuidOf gives MediaNode.tuid when an item is found, otherwise null. nameOf gives the path of
	 * the created output file, or null when none is created.
	 */
	private class NodeResolver implements TuidResolver {
		
		
		public Tuid tuidOf(Duid duid) {
			long uid = duid.longValue();
			KJBZoneConfiguration zoneConfig = (KJBZoneConfiguration)getConfiguration().getZoneConfiguration();			
			BackgroundMediaScanner task = BackgroundMediaScanner.getInstance();
			Object item = task.loadItems(zoneConfig.getFolders(), new UidItem(uid));
			if (null != item) {
				return MediaNode.tuid;
			}
			return null;
		}
		
		public String nameOf(Duid duid) {
			long uid = duid.longValue();
			KJBZoneConfiguration zoneConfig = (KJBZoneConfiguration)getConfiguration().getZoneConfiguration();			
			BackgroundMediaScanner task = BackgroundMediaScanner.getInstance();
	    	File temp = task.createOutputFile(zoneConfig.getFolders(), new UidItem(uid));
	    	if (null == temp) {
	    		return null;
	    	}
			String path = temp.getPath();
			return path;
		}
	};

}
