/*
 * Client side of the file-sharing service, plugged into the host through DefaultClient.
 * initializeClient must run first: it creates a PeerRegistry that is handed this object as its
 * PeerFactory, and newClientObject builds the OptionStore context, the ClientPool worker and the
 * FileClientService for a peer. Incoming objects from receiveObject are queued on the ClientPool,
 * while outgoing data from parseData goes through the registry. closeClient disposes the context
 * and the registry, then destroys the pool. Most entry points write a timestamped trace when
 * DebugFlags.checkEnabled is set.
 */
package qnext.external.services.file;

import java.awt.Dimension;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.configuration.PeerFactory;
import qnext.external.services.common.configuration.PeerInfo;
import qnext.external.services.common.configuration.PeerRegistry;
import qnext.external.services.common.configuration.RemotePeer;
import qnext.external.services.common.messaging.Connection;
import qnext.external.services.common.transfer.TransferSource;
import qnext.external.services.common.network.ObjectReceiver;
import qnext.external.services.common.transfer.ServiceType;
import qnext.external.services.file.client.ClientPool;
import qnext.external.services.file.client.FileClientService;
import qnext.external.services.file.common.FileShareConfig;
import qnext.external.services.file.common.OptionStore;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.FileViewConstants;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.util.log.Logger;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

public class FileShareClient extends DefaultClient implements ObjectReceiver, PeerFactory
{

	/**
	 * Host panel from initializeClient; newClientObject copies it into the OptionStore context.
	 */
	private JPanel component;

	private FileClientService fileClient;

	private OptionStore clientContext;

	/**
	 * Worker queue created in newClientObject; receiveObject and closeClient both use it, so they
	 * depend on a peer having been created first.
	 */
	private ClientPool fileThread;

	private PeerRegistry clientManager;

	/**
	 * Set at the end of initializeClient; initializeSearchCriteria starts a search only once it is
	 * true.
	 */
	private boolean initialized = false;

	public String getName()
	{
		// Label index 2 of the shared FileShareConfig; the server's getName uses index 3.
		String name = FileShareConfig.getInstance ().getLabel (2);
		if (DebugFlags.checkEnabled)
		{
			FileShareClient.logCall ("getName");
		}
		return name;
	} // end getName

	public String getIdentification()
	{
		if (DebugFlags.checkEnabled)
		{
			FileShareClient.logCall ("getIdent");
		}
		// FileShareService.getClientIdentification returns this same string.
		return "PLFTCLNT";
	} // end getIdentification

	public String getVersion()
	{
		String version = FileShareConfig.getInstance ().getVersion ();
		if (DebugFlags.checkEnabled)
		{
			FileShareClient.logCall ("getVersion");
		}
		return version;
	} // end getVersion

	public Dimension getMinimumSize()
	{
		return FileViewConstants.SIZE;
	} // end getMinimumSize

	public boolean receiveObject (TransferSource connection, PeerInfo peerInfo, int streamId, Object o)
	{
		if (DebugFlags.checkEnabled)
		{
			FileShareClient.logCall ("receiveObject");
		}
		// Hands the object to the ClientPool queue and reports true whatever happens to it there.
		this.fileThread.enqueue (o);
		return true;
	} // end receiveObject

	@Override
	public boolean initializeClient(BroadcastNode node, 
	                                JPanel container,
	                                PeerServiceDescriptor descriptor)
	{
		// The base class initializes first, and DebugFlags.initialize runs before any flag check
		// in this method.
		super.initializeClient(node, container, descriptor);
		DebugFlags.initialize();

		if (DebugFlags.checkEnabled)
			FileShareClient.logCall("initializeClient");

		// Stored before the registry is built, because newClientObject reads this field into the
		// context.
		this.component = container;

		 
		 this.clientManager = new PeerRegistry (this.api, this);
		 // The cast relies on the peer being a FileClientService, which is what newClientObject
		 // returns.
		 this.fileClient = (FileClientService) this.clientManager.findOrCreatePeer (ServiceType.DEFAULT_TYPE, node, this);  
		 this.attachClient(this.fileClient);
		 
		this.initialized = true;

		return true;

	} // end initializeClient

	private void attachClient(FileClientService client)
	{
		client.setReceiver (this);
	} // end attachClient

	public boolean parseData(BroadcastNode node, Object data)
	{
		if (DebugFlags.checkEnabled)
			FileShareClient.logCall("parseData");
		// The loop body runs at most once, because both the success path and the catch leave it.
		// Send failures are logged, and the method then returns false.
		for (;;)
		{
			try
			{
				// A status of 2 makes the client for that node refresh its view; any other status
				// just leaves the loop.
				int status = this.clientManager.sendObject (node, data);
				if (status == 2)
				{
					FileClientService newClient = null;
					newClient = (FileClientService) this.clientManager.getPeer (node);
					newClient.getGui().refreshView();
				}
				break;
			}
			catch (Exception e)
			{
				Logger.error ("parseData failed to send data: " + e);
				return false;
			}
		}
		return true;
	} // end parseData

	@Override
	public void closeClient()
	{
		if (DebugFlags.checkEnabled)
			FileShareClient.logCall("closeClient");

		// The context and the registry are released before the pool is destroyed, and the base
		// class closes last.
		CollectionUtil.dispose (this.clientContext);
		CollectionUtil.dispose (this.clientManager);

		this.fileThread.destroy ();
		super.closeClient ();
	} // end closeClient

	public void threadInitialized(BroadcastNode node, Object data)
	{
		if (DebugFlags.checkEnabled)
			FileShareClient.logCall("threadInitialized");

		// Uses the inherited broadcastNode field, not the node argument, and registers this object
		// again as that peer's receiver.
		RemotePeer rc = this.clientManager.findOrCreatePeer (ServiceType.DEFAULT_TYPE, this.broadcastNode, this);
		if (rc != null)
			rc.setReceiver (this);

	} // end threadInitialized

	public void threadFailed(Object data)
	{
		if (DebugFlags.checkEnabled)
			FileShareClient.logCall("threadFailed");

	} // end threadFailed

	public void threadClosing(Object data)
	{
		if (DebugFlags.checkEnabled)
			FileShareClient.logCall("threadClosing");

	} // end threadClosing

	public void initializeSearchCriteria()
	{
		if (DebugFlags.checkEnabled)
			FileShareClient.logCall("initializeSearchCriteria");

		if (this.initialized)
		{
			String fileToSearch = null;

			// Reads the "search" parameter from the host API; null or an empty string means no
			// search starts.
			fileToSearch = this.api.getParam ("search");

			// start a search when a search term was passed in
			if ( (null != fileToSearch)
					&& (fileToSearch.length () > 0))
			{

				if (DebugFlags.lazyLoad)
					Logger.trace (DebugFlags.configLocation, "initializeSearchCriteria " + fileToSearch);

				if (DebugFlags.lazyLoad)
					Logger.trace (DebugFlags.configLocation, "initializeSearchCriteria start search with keyword"
							+ fileToSearch);
				this.startSearch (fileToSearch);
			}
		}
		else
		{
			// Reached only when initializeClient has not completed.
			Logger.error ("Client API not initialized when performing search!");
		}

	} // end initializeSearchCriteria

	private void startSearch(String keyword)
	{
		// Passes the keyword with command code 4000 to the client object of the GUI.
		this.fileClient.getGui ().getClient ().execute (4000, keyword);
	} // end startSearch

	public RemotePeer newClientObject(CommonAPI api, BroadcastNode node
			, Object params)
	{

		// Each call replaces clientContext, so closeClient disposes only the most recent context.
		this.clientContext = new OptionStore ();

		this.clientContext.put (OptionStore.PANEL, this.component);

		this.clientContext.put (OptionStore.OWNER_CLASS, this.getClass ());

		this.clientContext.put (OptionStore.SERVICE, this);

		if (api instanceof ClientAPI)
		{
			ClientAPI cAPI = (ClientAPI) api;
			// The skin is added to the context only when the API is a ClientAPI.
			this.clientContext.put (OptionStore.SKIN, cAPI.skin);
		}

		// The pool is built on the registry and handed to the service before it is started.
		this.fileThread = new ClientPool (this.clientManager);

		 FileClientService client = new FileClientService ((ClientAPI) api, node,
		 this.fileThread, this.clientContext, 
		 this.descriptor);
		 
		 this.fileThread.start ();

		return client;

	} // end newClientObject

	/**
	 * Writes the call name and the current time in milliseconds to the work trace location.
	 */
	private static final void logCall(String call)
	{
		if (DebugFlags.checkEnabled)
		{
			long vc = System.currentTimeMillis ();
			Logger.trace (DebugFlags.workLocation, "Cln: " + call + ": " + vc);
		}
	} // end logCall

} // end FileShareClient
