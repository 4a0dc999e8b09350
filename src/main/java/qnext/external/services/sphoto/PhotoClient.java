/*
 * Runs the photo viewer side of a shared zone. initializeClient sets up a DRM configuration
 * connector, a cache group keyed by thread and album id (only for a view on another thread), the
 * skins, and a KBaseClient from a ClientManager; it then builds a ViewBuildGraph whose environment
 * creates the ViewerGui. Outgoing objects go through ObjectIO's handler or parseData to the
 * KBaseClient found for the thread. Incoming ones reach the listener the viewer registers through
 * ObjectIO, via receiveObject. destroyState is shared by the entry points: once destroy sets it to
 * 1 they do nothing, and the release itself runs on the event dispatch thread.
 */
package qnext.external.services.sphoto;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.gui.skinsupport.SkinDefaults;
import qnext.external.services.common.ServiceContext;
import qnext.external.services.common.ServiceSettings;
import qnext.external.services.common.base.ClientManager;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.configuration.PeerInfo;
import qnext.external.services.common.cache.CacheGroup;
import qnext.external.services.common.cache.CacheManager;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.ConfigurableService;
import qnext.external.services.common.config.RemoteConnector;
import qnext.external.services.common.config.ServerConfigurable;
import qnext.external.services.common.config.Connector;
import qnext.external.services.common.data.VersionCompatibility;
import qnext.external.services.common.data.interf.RemoteListener;
import qnext.external.services.common.data.interf.RemoteObjectIO;
import qnext.external.services.common.data.nodeviewer.NodeViewer;
import qnext.external.services.common.data.representer.PendingChildRegistry;
import qnext.external.services.common.gui.LocaleSkin;
import qnext.external.services.common.network.ObjectReceiver;
import qnext.external.services.common.transfer.TransferSource;
import qnext.external.services.common.network.filetransfer.FileTransferLoader;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.ServiceDebug;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.sphoto.common.NativeLibraryLoader;
import qnext.external.services.sphoto.common.PhotoConstants;
import qnext.external.services.sphoto.common.tree.ImageTreeRoot;
import qnext.external.services.sphoto.common.gui.CommonGuiConfiguration;
import qnext.external.services.sphoto.common.gui.photoskin.PhotoLocaleSkin;
import qnext.external.services.sphoto.common.tiles.TileRegistry;
import qnext.external.services.sphoto.sharer.gui.album.drm.DrmSettings;
import qnext.external.services.sphoto.viewer.model.Caption;
import qnext.external.services.sphoto.viewer.model.ViewBuildGraph;
import qnext.external.services.sphoto.viewer.gui.ViewerGuiConfiguration;
import qnext.external.services.sphoto.viewer.gui.ViewerGui;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
 * Photo Sharer client class.
 */
public class PhotoClient extends DefaultClient implements ServerConfigurable, Disposable, ObjectReceiver,
		ConfigurableService
{
	/**
	 * Total connections per client: initializeClient opens the first channel itself and asks for
	 * each of the others with a message, so 2 means one extra message.
	 */
	public static final int	NETWORK_CONNECTIONS_COUNT	= 2;

	/**
	 * Null if getInstance threw; getIdentification and getVersion then catch the resulting
	 * exception and return null.
	 */
	private static final PhotoConstants	constants;

	/**
	 * Created and started in initializeClient; when it returns no client configuration, a default
	 * DrmSettings is set on it.
	 */
	private Connector							configurator;
	/**
	 * Class object of DrmSettings, passed with the name "DRMConfiguration" to ConfigParams when
	 * the connector is built.
	 */
	private Class														drmConfigurationClass				= new DrmSettings().getClass();
	/**
	 * Only created when the client is not locally connected; it stays null otherwise, and destroy
	 * releases it only when set.
	 */
	private CacheGroup												cacheGroup;
	/**
	 * ImageTreeRoot attached to cacheGroup; null in the local case, so no cache factory is
	 * registered for nodeSetStore.
	 */
	private ImageTreeRoot						cacheFactory;
	/**
	 * Built with cacheGroup, which may be null; it is also put into the viewer environment and
	 * disposed in destroy.
	 */
	private PendingChildRegistry							nodeSetStore;
	/**
	 * Only created when ServiceSettings.keyHandlerEnabled is true.
	 */
	private NodeViewer													keyHandler;
	/**
	 * Set by ObjectIO.setRemoteListener and cleared in destroy; receiveObject reads it once into a
	 * local before calling it.
	 */
	private RemoteListener									remoteListener;
	/**
	 * -1 until initializeClient stores the active thread id of the broadcast node;
	 * isLocallyConnected compares it with the API's client thread id.
	 */
	private int																threadId				= -1;
	private ViewBuildGraph									buildGraph;
	private ObjectIO										objectIO;
	/**
	 * Resource lookup for this class, made in initializeViewerEnvironment and disposed in destroy.
	 */
	private LocaleSkin									localeSkin;
	private ViewerGui											viewerPanel;
	/**
	 * Filled from the descriptor's instance data XML at start and written back to it in
	 * closeClient.
	 */
	private ViewerGuiConfiguration							guiConfiguration;

	/**
	 * Created in initializeClient before the viewer environment; parseData and ObjectIO's handler
	 * look up clients through it.
	 */
	private ClientManager							clientManager;

	/**
	 * 0 while live, 1 once destroy has begun; threadInitialized resets it to 0 before initializing
	 * again.
	 */
	private int																destroyState	= 0;

	// variables for calling dispose method in EDT
	private boolean															destroyPending;

	/**
	 * Resolves the shared constants once; a Throwable is printed instead of failing class loading.
	 */
	static
	{
		PhotoConstants instance;
		try
		{
			instance = (PhotoConstants) PhotoConstants.getInstance();
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
			instance = null;
		}

		constants = instance;
	}

	public Class getConfigClass()
	{
		return ViewerGuiConfiguration.class;
	}

	/**
	 * This client accepts no server-side data: each setter and getCookieData throw
	 * IllegalStateException, while the two data getters read from the descriptor.
	 */
	public void setClientServerData(String data)
	{
		throw new IllegalStateException();
	}

	public String getClientServerData()
	{
		return descriptor.getData();
	}

	public void setServerData(String data)
	{
		throw new IllegalStateException();
	}

	public String getServerData()
	{
		return descriptor.getServerData();
	}

	public void setCookieData(String cookie)
	{
		throw new IllegalStateException();
	}

	public String getCookieData()
	{
		throw new IllegalStateException();
	}

	/**
	 * Bridges the viewer and the network: messageHandler sends the viewer's objects out, and
	 * setRemoteListener stores the viewer's listener in the outer class for receiveObject.
	 */
	public class ObjectIO implements RemoteObjectIO, Disposable
	{
		private RemoteListener	messageHandler	= new RemoteListener()
												{

													public void objectReceived(Object obj)
													{
														// Looked up on every object rather than cached,
														// using the outer threadId as it is at that moment.
														KBaseClient client = clientManager.findClientByThreadId(threadId);

														if (client != null)
														{
															// Every outgoing object goes on channel 0.
															client.getChannels().send(0, obj);
														}

														else
														{
															DebugLog.error("Cannot find the user with ID " + threadId);
														}
													}
												};

		public RemoteListener getMessageHandler()
		{
			return messageHandler;
		}

		public void setRemoteListener(RemoteListener rl)
		{
			remoteListener = rl;
		}

		/**
		 * After this, getMessageHandler returns null.
		 */
		public void destroy()
		{
			Disposer.dispose(messageHandler);
			messageHandler = null;
		}
	}

	/**
	 * Returns true in every case, so objects arriving after destroy, or before a listener is set,
	 * are dropped but still reported as received.
	 */
	public boolean receiveObject(TransferSource tAC, PeerInfo uAC, int uAgentID, java.lang.Object pObjectArg)
	{
		if (1 != destroyState)
		{
			// Copied to a local so the null check and the call use the same listener even if
			// destroy clears the field in between.
			RemoteListener rl = remoteListener;

			if (null != rl)
			{
				rl.objectReceived(pObjectArg);
			}
		}
		return true;
	}

	/**
	 * Returns true on every path: the destroyed state, a missing client (only logged) and a caught
	 * Throwable all give true.
	 */
	public boolean parseData(BroadcastNode broadcastNode, java.lang.Object pData)
	{
		if (1 == destroyState)
		{
			return true;
		}

		boolean ret = true;

		try
		{
			KBaseClient client = clientManager.findClient(broadcastNode);

			if (client != null)
			{
				client.sendTo(broadcastNode, pData);
				ret = true;
			}
			else
			{
				DebugLog.error("Cannot find the user with ID " + ClientManager.activeThreadIdOf(api, broadcastNode));
			}
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns null when the localized title lookup throws.
	 */
	public java.lang.String getName()
	{
		String name;
		try
		{
			name = PhotoLocaleSkin.titleFor(PhotoLocaleSkin.clientNameId);
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
			name = null;
		}
		return name;
	}

	public String getIdentification()
	{
		String s;
		try
		{
			// the zone names its client by the client's id (PLPHTCLNT)
			s = constants.getClientIdentification();
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
			s = null;
		}
		return s;
	}

	public String getVersion()
	{
		String s;
		try
		{
			s = constants.getVersion();
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
			s = null;
		}
		return s;
	}

	public Dimension getMinimumSize()
	{
		Dimension size;
		try
		{
			size = CommonGuiConfiguration.SERVICE_MIN_SIZE;
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
			size = null;
		}
		return size;
	}

	/**
	 * Steps run in a fixed order: version check, DRM connector, cache group, node-set store,
	 * skins, key handler, network client, then the viewer environment, which reads the store,
	 * client manager and configurator set by the earlier steps. Any Throwable is printed and gives
	 * false.
	 */
	@Override
	public boolean initializeClient(BroadcastNode broadcastNode, JPanel pPanel, PeerServiceDescriptor pServiceDescriptor)
	{
		// Paired with ServiceContext.leave in closeClient, threadClosing and threadFailed.
		ServiceContext.enter();

		boolean ret = true;
		try
		{
			super.initializeClient(broadcastNode, pPanel, pServiceDescriptor);

			new TileRegistry();

			NativeLibraryLoader.loadNativeLibrary();

			/*
			 * Version compatibility
			 */

			checkVersionCompatibility();

			try
			{
				// A failure here is only printed; if configurator is still null, start below
				// throws and the outer catch makes initializeClient return false.
				configurator = new RemoteConnector(this, new ConfigParams(drmConfigurationClass, "DRMConfiguration"), null);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}

			configurator.start();
			if (configurator.getClientConfiguration() == null)
			{
				configurator.setClientConfiguration(new DrmSettings());
			}

			// Must be set before isLocallyConnected below, which compares it with the API's own
			// thread id.
			this.threadId = ClientManager.activeThreadIdOf(api, broadcastNode);

			int rootAlbumId = this.descriptor.getLocalID();

			// Thread id and album id are appended with a separator, e.g. threadId 3 and album
			// 12 give the group name followed by "3_12".
			String userGroupName = constants.getCacheGroupName() + threadId + "_" + rootAlbumId;

			// Only a view on another thread gets a cache group and tree root; locally both stay
			// null.
			if (false == isLocallyConnected())
			{
				cacheGroup = (CacheGroup) CacheManager.createCacheGroup(api, userGroupName);
				cacheFactory = new ImageTreeRoot();
				cacheFactory.attachTo(cacheGroup);
			}

			// Runs in both cases; when the client is locally connected, the store gets a null
			// cacheGroup.
			nodeSetStore = new PendingChildRegistry(cacheGroup);
			nodeSetStore.init();
			if (null != cacheFactory)
			{
				ImageTreeRoot.putNodeSetCacheFactory(nodeSetStore, cacheFactory);
			}

			SkinDefaults.init(api.skin.getSkin());
			PhotoLocaleSkin.load(api.skin);
			if (null != ServiceDebug.stream && DebugLog.isTraceEnabled("LocalizationTrace", true))
			{
				DebugLog.trace("Photo Client: init Skin " + ((PhotoLocaleSkin.class != null) ? "OK" : "Failed"));
			}

			if (true == ServiceSettings.keyHandlerEnabled)
			{
				keyHandler = new NodeViewer(nodeSetStore, api.skin);
				keyHandler.installKeyHandler();
			}

			clientManager = new ClientManager(api);

			// False for a local connection, otherwise whatever constants.useEncryption returns.
			boolean ssl = isEncryptedTransfer();

			KBaseClient client = clientManager.getOrCreateClient(ssl, broadcastNode, this);

			if (client != null)
			{
				client.setReceiver(this);
				// Opens the first channel; the loop below requests the rest.
				client.getNetworkHandler().getOrCreateChannel(ssl, broadcastNode);

				// the first connection already exists, open the remaining ones
				for (int i = 0; i < NETWORK_CONNECTIONS_COUNT - 1; i++)
				{
					// With NETWORK_CONNECTIONS_COUNT 2 the loop runs once, i = 0, and sends
					// "connection2"; numbering starts at 2 because the first connection already
					// exists.
					client.sendMessage("connection" + (i + 2));
				}

				// initialize environment for this client
				if (false == initializeViewerEnvironment(pPanel, this.descriptor))
				{
					// Failure is printed and initializeClient returns false.
					System.out.println("Could not start communication module.");
					ret = false;
				}
			}
			else
			{
				DebugLog.error("Cannot find the user with ID " + threadId);
				ret = false;
			}
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
			ret = false;
		}

		return ret;
	}

	public boolean isLocallyConnected()
	{
		return (api.getClientThreadID() == this.threadId);
	}

	/**
	 * Applies the "search" parameter after start: a Caption goes into the running environment and
	 * the viewer selects an album. A null or empty parameter changes nothing.
	 */
	public void initializeSearchCriteria()
	{
		if (1 == destroyState)
		{
			return;
		}

		if (null == api)
		{
			return;
		}

		String pathParam = api.getParam("search");

		if (null != pathParam && 0 < pathParam.length())
		{
			buildGraph.getLocalEnvironment().putByClass(new Caption(pathParam));

			viewerPanel.selectAlbum();
		}
	}

	/**
	 * For this client's own broadcast node, the GUI is torn down with invokeAndWait, so
	 * closeClient and removeAll finish before the state is reset and initializeClient rebuilds on
	 * the same component. Any other node only gets a client from the manager.
	 */
	@Override
	public void threadInitialized(BroadcastNode broadcastNode, Object pCookie)
	{
		ServiceContext.enter();
		super.threadInitialized(broadcastNode, pCookie);

		if (1 == destroyState)
		{
			return;
		}

		// The view's own connection, opened again to the zone's new service (the owner's Edit
		// Zone): the client starts anew on it and asks the new service for its albums.
		if (this.broadcastNode == broadcastNode)
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						closeClient();
						component.removeAll();
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// closeClient ran destroy on the event dispatch thread, which left destroyState at 1;
			// resetting it to 0 lets the entry points work again and a later destroy run.
			destroyState = 0;
			initializeClient(broadcastNode, component, descriptor);
			component.revalidate();
			return;
		}

		boolean ssl = isEncryptedTransfer();

		// The client returned for another node is not set up further here.
		clientManager.getOrCreateClient(ssl, broadcastNode, this);
	}

	@Override
	public void threadClosing(Object pCookie)
	{
		super.threadClosing(pCookie);

		ServiceContext.leave();
	}

	@Override
	public void threadFailed(Object pCookie)
	{
		super.threadFailed(pCookie);

		ServiceContext.leave();
	}

	public boolean isEncryptedTransfer()
	{
		return (true == isLocallyConnected() ? false : constants.useEncryption());
	}

	/**
	 * Saves the GUI state before destroy clears guiConfiguration: it is updated, written under a
	 * ViewerGuiConfiguration root element, serialised, and stored as instance data that
	 * initializeViewerEnvironment reads on the next start.
	 */
	@Override
	public void closeClient()
	{
		try
		{
			if (null != guiConfiguration)
			{
				guiConfiguration.update(true);
				Element xml = XmlUtil.createRootElement("ViewerGuiConfiguration");
				guiConfiguration.buildXml(xml);
				String ser = XmlUtil.toXmlString(xml.getOwnerDocument());
				api.setInstanceData(descriptor, ser);
			}

			if (true == ServiceSettings.keyHandlerEnabled && null != keyHandler)
			{
				keyHandler.destroy();
			}

			destroy();
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
		}

		// Runs even when saving or destroy threw.
		ServiceContext.leave();
	}

	/**
	 * This method creates and registers all gui components for an client.
	 * 
	 * @param scrollPanel
	 *            new client panel of the client
	 * @param descriptor
	 * @return true if successful
	 */
	private boolean initializeViewerEnvironment(JPanel scrollPanel, PeerServiceDescriptor descriptor)
	{
		// Created first because ViewBuildGraph is built from its class; if the graph fails, false
		// is returned.
		objectIO = new ObjectIO();

		try
		{
			buildGraph = new ViewBuildGraph(objectIO.getClass());
		}
		catch (Exception E)
		{
			E.printStackTrace();
			return false;
		}

		// All objects below are registered by class before initialize and start run, so they are
		// in place when the viewer is built.
		EnvironmentInterface ei = buildGraph.getLocalEnvironment();

		localeSkin = new LocaleSkin(api.resource, ((Object) this).getClass());

		// add basic Objects
		ei.putByClass(scrollPanel);
		ei.putByClass(objectIO);
		ei.putByClass(nodeSetStore);
		ei.putByClass(api.resource);
		ei.putByClass(api.skin);
		ei.putByClass(api);
		ei.putByClass(this);
		ei.putByClass(localeSkin);

		//
		// add client for sending and receiving data objects to windows.

		KBaseClient client = clientManager.findClient(broadcastNode);
		ei.putByClass(client);

		//
		// add file transfer interface
		Object oInterface = FileTransferLoader.newInstance();

		// File transfer is optional; when newInstance returns null nothing is registered for it.
		if (null != oInterface)
		{
			FileTransferLoader.init(oInterface, api);
			ei.putByClass(oInterface);
		}

		//
		// create and add the Gui configuration from the peer service descriptor
		guiConfiguration = new ViewerGuiConfiguration();

		// Instance data that is not a String, or XML that does not parse, leaves the default
		// configuration.
		Object instData = api.getInstanceData(descriptor);

		if (null != instData && instData instanceof String)
		{
			Document doc = XmlUtil.parse((String)instData);
			if (null != doc)
			{
				guiConfiguration.initFromXml(doc.getDocumentElement());
			}
		}

		ei.putByClass(guiConfiguration);

		// Never null here: initializeClient sets a default DrmSettings when none is stored.
		ei.putByClass(configurator.getClientConfiguration());

		//
		// check for an initial filter
		String pathParam = api.getParam("search");

		// a zone joined without a search names none (as initializeSearchCriteria reads it)
		if (null != pathParam && 0 < pathParam.length())
		{
			ei.putByClass(new Caption(pathParam));
		}

		//
		// create the viewer and save the instance in the environment
		FilterState viewerSet = buildGraph.initialize();
		// The viewer is created only after the graph reports INITIALIZED, and the result is true
		// only if start then reports STARTED.
		boolean bResult = (FilterState.INITIALIZED == viewerSet);

		if (true == bResult)
		{
			viewerPanel = (ViewerGui) ei.createInstance(new ViewerGui().getClass());

			viewerSet = buildGraph.start();
			bResult = (FilterState.STARTED == viewerSet);
		}

		return bResult;
	}

	public boolean isStreamable()
	{
		return true;
	}

	/**
	 * Releases all resources of this client; runs the release on the event
	 * dispatch thread.
	 */
	public void destroy()
	{
		// Second pass: the call queued below runs on the event dispatch thread with destroyPending
		// set, clears the flag and goes on to the release.
		if (true == SwingUtilities.isEventDispatchThread() && true == destroyPending)
		{
			destroyPending = false;
		}
		else
		{
			// Checked again under the lock so one caller moves the state from 0 to 1; a call off
			// the event dispatch thread queues itself and returns, one on it goes straight to the
			// release.
			if (destroyState == 0)
			{
				synchronized (this)
				{
					if (destroyState == 0)
					{
						destroyState = 1;
						if (false == SwingUtilities.isEventDispatchThread())
						{
							destroyPending = true;
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									PhotoClient.this.destroy();
								}
							});
							return;
						}
					}
				}
			}
			else if (destroyState == 1)
			{
				// Destroy already begun: later calls return at once.
				return;
			}
		}

		if (null != buildGraph)
		{
			buildGraph.shutdown();
		}

		// Disposed after the graph is shut down; the fields are then cleared so later calls see
		// null.
		Disposer.disposeAll(new Object[] { buildGraph, localeSkin, nodeSetStore, clientManager, objectIO });
		buildGraph = null;
		objectIO = null;
		localeSkin = null;
		viewerPanel = null;
		guiConfiguration = null;
		keyHandler = null;
		remoteListener = null;
		clientManager = null;
		
		// Only remote views have a cache group; its node-set factory registration is removed with
		// it.
		if (null != cacheGroup)
		{
			CacheManager.releaseCacheGroup(cacheGroup);
			ImageTreeRoot.removeNodeSetCacheFactory(nodeSetStore);
			cacheGroup = null;
		}
		nodeSetStore = null;
	}

	/*
	 * Version compatibility
	 */

	protected void checkVersionCompatibility()
	{
		// Version compatibility
		int[][] versionCompatibilityMatrix = {

		{ 0, 0, 0, 0 },
		{ 2, 1, 0, 15 },
		{ 2, 1, 0, 16 },

		};

		// The matrix rows are handed as they are to VersionCompatibility, which interprets them.
		VersionCompatibility versionComp = new VersionCompatibility(
				versionCompatibilityMatrix);

		// Compares this client's version with the one the descriptor reports; a mismatch only
		// shows a message over the frame of component and does not stop initialization.
		if (false == versionComp.isCompatible(getVersion(), descriptor.getClientVersion()))
		{
			String name = PhotoLocaleSkin.titleFor(PhotoLocaleSkin.serviceNameId);

			SkinFrame wr = SkinWindow.getSkinFrame(component);

			versionComp.showIncompatibleMessage(api.skin, wr.getFrame(), name);
		}
	}
}
