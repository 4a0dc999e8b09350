/*
 * Builds, runs and tears down the filter graph behind one jukebox client session. The constructor
 * stores the KJBClient and passes this instance to handleEvent. isReady calls buildClientGraph,
 * which opens an optional asset cache and media tree, wraps them in a ClientRegistry and fills the
 * PlaylistRepresenter's remote environment with the client, the API pieces, the CommandHolder and
 * the configuration before it connects and starts the graph. Byte arrays from the server go to the
 * listener that the graph installs through CommandHolder.setState, and data the graph emits leaves
 * through dispatchData. destroy finishes its teardown on the event dispatch thread.
 */
package qnext.external.services.jukebox.client;

import javax.swing.SwingUtilities;

import qnext.external.services.common.CommonFlags;
import qnext.external.services.common.base.ClientInfo;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.cache.CacheEntry;
import qnext.external.services.common.cache.AssetCacheManager;
import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.common.data.interf.StateProvider;
import qnext.external.services.common.data.presenter.ClientRegistry;
import qnext.external.services.common.data.skin.NodeViewer;
import qnext.external.services.common.data.wrapper.DataException;
import qnext.external.services.common.network.NetworkConnection;
import qnext.external.services.common.network.NetworkListener;
import qnext.external.services.common.network.filetransfer.FileTransferLoader;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.KJBClient;
import qnext.external.services.jukebox.client.component.PlaylistRepresenter;
import qnext.external.services.jukebox.client.component.SearchResultsManager;
import qnext.external.services.jukebox.client.data.KJBClientCookie;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.media.TreeNodeRegistry;
import qnext.external.services.jukebox.common.info.MediaInfoNode;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

public class JukeboxClient extends KBaseClient
	implements Destroyable, NetworkListener {	

	/**
	 * Set from the constructor's clientObject by a cast, so any object that is not a KJBClient
	 * fails at construction.
	 */
	private KJBClient kjbClient;
	/**
	 * 0 until the first destroy call claims teardown, then 1; later calls use it to return early.
	 */
	private int destroyState;
	/**
	 * True while a destroy call made off the event dispatch thread has queued a rerun; the queued
	 * run clears it and goes on to the actual teardown.
	 */
	private boolean destroyPending;
	/**
	 * Built over cache even when cache is null; also serves as the key under which MediaInfoNode's
	 * node-set cache factory is installed and removed.
	 */
	private ClientRegistry dataCache;

	private CacheEntry cache;
	private PlaylistRepresenter services;	
	private CommandHolder commandHolder;
	/**
	 * Receives every byte array from onServerObject; stays null until the graph calls
	 * CommandHolder.setState.
	 */
	private ObjectListener dataReceiver;
	private NodeViewer skinComponent;

	/**
	 * Registered in the remote environment by class, so the graph can take the outgoing handler
	 * through getState and give back, through setState, the listener for incoming server data.
	 */
	private class CommandHolder implements StateProvider, Destroyable {
		private ObjectListener handler = new ObjectListener() {
			public void onObject(final Object data) {
				dispatchData(data);
			}
		};
		
		public ObjectListener getState() {
			return handler;
		}

		public void setState(final ObjectListener commandable) {
			dataReceiver = commandable;
		}

		/**
		 * After this, getState returns null.
		 */
		public void destroy() {
			Disposer.dispose(handler);
			handler = null;
		}		
	}
		
	public JukeboxClient(final CommonAPI api, BroadcastNode node, final Object clientObject) {
		super(api, node);
		commandHolder = new CommandHolder();
		destroyState = 0;
		kjbClient = (KJBClient)clientObject;
		handleEvent(this);
	}
	
	/**
	 * The graph is built before the base readiness check; if building fails, super.isReady is
	 * never consulted.
	 */
	@Override
	protected boolean isReady() {

		boolean cc;
		cc = buildClientGraph();
		if (false == cc) {
			DebugLog.logMessage("Could not build client graph " + getClass().getName());
			return false;
		}

		cc = super.isReady();
		return cc;
	}
		
	private boolean buildClientGraph() {
		
		boolean cc = false;
		MediaInfoNode mediaTree = null;
		
		new TreeNodeRegistry();
		
		final int localid = kjbClient.getDescriptor().getLocalID();

		final String runtimeFlavor = kjbClient.getConstant().getRuntimeFlavor();
		// Plain string concatenation of flavor, client id and local id; the result names the cache
		// opened below.
		final String uuid = runtimeFlavor + getClientId() + localid;
		
		// For the client's own library (its own thread) no cache is opened and no media tree is made, so cache stays null and
		// the node-set factory step below is skipped.
		if (false == kjbClient.isClientThread()) {
			
			// A null cache is only logged, and the media tree is still created and attached to it.
			cache = AssetCacheManager.open(api, uuid);
			if (null == cache) {
				String name = getClass().getName();
				DebugLog.logMessage("Without cache in " + name);

			}
			
			final Cacheable ce = (Cacheable)cache;
			mediaTree = new MediaInfoNode();
			mediaTree.attachTo(ce);
		}
		
		// For the client's own library this registry has no cache behind it.
		dataCache = new ClientRegistry(cache);
		dataCache.initialize();

		Object remoteTree = null;
		try {
			Class kclass;
			kclass = commandHolder.getClass();
			// If the representer cannot be built, the method returns false at once and none of the
			// environment setup, connect or start below happens.
			services = new PlaylistRepresenter(kclass);
		} catch (final Exception e) {
			e.printStackTrace();
			return cc;
		}

		ClientAPI clientApi = kjbClient.getClientAPI();
		// Every object the graph may look up by class has to be in the environment before connect
		// and start are called further down.
		EnvironmentInterface ei = services.getRemoteEnvironment();
		ei.putByClass(kjbClient);
		ei.putByClass(kjbClient.getId());
		ei.putByClass(commandHolder);
		ei.putByClass(dataCache);
		ei.putByClass(clientApi.resource);
		ei.putByClass(clientApi.skin);
		ei.putByClass(clientApi);
		ei.putByClass(this);

		// When no loader instance is produced, it is neither initialized nor registered.
		remoteTree = FileTransferLoader.newInstance();
		if (null != remoteTree) {
			FileTransferLoader.init(remoteTree, api);
			ei.putByClass(remoteTree);
		}

		ei.putByClass((KJBClientCookie) kjbClient.getConfiguration().getClientValue());
		
		KJBClientServerZoneConfiguration keyData =
			(KJBClientServerZoneConfiguration) kjbClient.getConfiguration().getClientServerZoneConfiguration();
		if (null != keyData) {
			
			ei.putByClass(keyData);
			// The factory is installed only for a remote library and a configuration exists; destroy
			// removes it for any remote library.
			if (null != mediaTree) {
					
				mediaTree.setSourceId(keyData.getKey());
				MediaInfoNode.putNodeSetCacheFactory(dataCache, mediaTree);
			}
		}
		
		// start is attempted only after connect reports CONNECTED, and success means reaching
		// STARTED; any exception from either call counts as failure.
		try {
			FilterState fs = services.connect();
			cc = FilterState.CONNECTED == fs;
			if (true == cc) {
				fs = services.start();
				cc = FilterState.STARTED == fs;
			}
		} catch (final Exception e1) {
			DebugLog.logThrowable(e1);
			cc = false;
		}

		// The viewer is created whether or not the graph started, so destroy checks it for null.
		if (true == CommonFlags.nodeViewerEnabled) {
			skinComponent = new NodeViewer(dataCache, clientApi.skin);
			skinComponent.installKeyProcessor();
		}
		
		return cc;
	}


	/**
	 * Only byte arrays are forwarded, and only they are reported as handled; anything else is
	 * logged and returns false.
	 */
	@Override
	public boolean onServerObject(NetworkConnection connection, ClientInfo kcc, int id, Object object) {
		boolean handled = false;
		if (object instanceof byte[]) {

			dataReceiver.onObject(object);
			handled = true;
		} else {
			DebugLog.logMessage("Object in the server");
		}	
		return handled;
	}

	/**
	 * Reached from CommandHolder's handler, and sends on sender channel 0.
	 */
	protected void dispatchData(Object data) {
		sender.send(0, data);
	}

	/**
	 * Finds the IDataCommandable in the local environment and passes it to the media adapter's
	 * search; a DataException is only printed.
	 */
	public void dispatchCommand(String command) {
		IDataCommandable commandable;
		EnvironmentInterface sf = services.getLocalEnvironment();
		commandable = (IDataCommandable)sf.findByClass(IDataCommandable.class);
		SearchResultsManager nextLevelCommander = services.getMediaAdapter();
		try {
			nextLevelCommander.search(command, commandable);
		} catch (DataException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Teardown in two phases. A first call off the event dispatch thread sets state 1 and
	 * destroyPending, queues itself and returns. The queued call sees destroyPending, clears it
	 * and falls through to the teardown. A first call on the dispatch thread falls through at
	 * once. Any other call once state is 1 returns, and the second check inside the lock stops two
	 * threads from both claiming state 0.
	 */
	@Override
	public void destroy() {
		if (true == SwingUtilities.isEventDispatchThread() && true == destroyPending) {

			destroyPending = false;
		} else {
			
		
			if (0 == destroyState) {
	
				synchronized(this) {
	
					if (0 == destroyState) {
						
						destroyState = 1;
						if (false == SwingUtilities.isEventDispatchThread()) {
							
							destroyPending = true;
							SwingUtilities.invokeLater(new Runnable() {
		
								// Finish destruction on the event dispatch thread
								@Override
								public void run() {
									JukeboxClient.this.destroy();
								}
							});
							return;
						}
					} else {
						return;
					}
				}		
			} else if (1 == destroyState) {
				return;
			}
		}
		
		if (true == CommonFlags.nodeViewerEnabled) {
			if (null != skinComponent) {
				skinComponent.destroy();
			}
		}
		
		// Disposing commandHolder also disposes its handler.
		Object toDestroy[] = new Object[] {
			services,
			dataCache,
			commandHolder
		};
		Disposer.dispose(toDestroy);
				
		// The cache is closed only when a cache was opened; the factory is removed for any remote
		// library.
		if (null != cache) {
			AssetCacheManager.close(cache);
		}
		if (false == kjbClient.isClientThread()) {
			MediaInfoNode.removeNodeSetCacheFactory(dataCache);
		}
		// Cleared after disposal so no later dispatchCommand or server object reaches disposed
		// parts.
		services = null;
		commandHolder = null;
		dataReceiver = null;
	}
}
