/*
 * Adapts the host's default client to a registry of per-peer client objects. initializeClient
 * loads configuration, creates a ClientRegistry and registers the client for the node; parseData
 * routes incoming data to that client; closeClient saves configuration and tears the registry
 * down. The ThreadContext.enter calls in initializeClient and threadInitialized are paired with
 * exit calls in closeClient, threadClosing and threadFailed. Subclasses supply ServiceConstants
 * and the two ConfigParams sets. The TextConfig accessors map client text to per-instance data in
 * the API and service text to the descriptor, while the config text accessors and the service text
 * setter throw. Static helpers build a local error page URL and show a page in a panel.
 */
package qnext.external.services.common.base;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinWindow;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPanel;

import qnext.client.implement.PeerClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.ThreadContext;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.config.ConfigBinder;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.TextConfig;
import qnext.external.services.common.config.XmlConfig;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.services.DefaultClient;
import qnext.services.api.BaseAPI;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

public abstract class ClientBase extends DefaultClient implements ClientHost, ServiceInfo, TextConfig {
	protected static final boolean debug = false;

	protected ClientRegistry clientRegistry = null;
	protected ConfigBinder configuration;

	/**
	 * Thread ID of the remote peer for the node given to initializeClient; isClientThread compares
	 * it with this client's own thread ID.
	 */
	protected int peerId;
	/**
	 * Set first in closeClient so parseData stops routing while the registry is being torn down;
	 * each initializeClient clears it again.
	 */
	private boolean closing;

	/**
	 * Any failure reading the constants is logged as a warning and yields null instead of
	 * propagating; getVersion does the same.
	 */
	public String getIdentification() {
		String result = null;
		try {
			result = getConstant().getClientIdentification();
		} catch (Throwable t) {
			DebugLog.logThrowableAt(t, ErrorLevel.WARN);
		}
		return result;
	}

	public String getVersion() {
		String result = null;
		try {
			result = getConstant().getClientVersion();
		} catch (Throwable t) {
			DebugLog.logThrowableAt(t, ErrorLevel.WARN);
		}
		return result;
	}

	/**
	 * Builds the XmlConfig only while none exists; if construction throws, configuration stays
	 * null, loading is skipped and the next call tries again. Every call reloads all values into
	 * an existing binder.
	 */
	protected void initConfiguration() {
		if (null == configuration) {
			ConfigBinder result;
			try {
				result = new XmlConfig(this, getClientServerConfigParams(), getCookieConfigParams());
			} catch (Throwable t) {
				t.printStackTrace();
				result = null;
			}
			configuration = result;
		}
		if (null != configuration) {
			configuration.loadAll();
		}
	}

	/**
	 * Saves all configuration values; closeClient calls it before the superclass closes, and it
	 * does nothing if no binder was built.
	 */
	protected void startConfiguration() {
		if (null != configuration) {
			configuration.saveAll();
		}
	}
	
	/*
	 * overriding methods
	 */
	@Override
	public boolean initializeClient(BroadcastNode broadcastNode, JPanel panel, PeerServiceDescriptor descriptor) {
		ThreadContext.enter();
		// peerId is resolved even when the superclass fails, but configuration, the registry and
		// the extra connections are only set up on success.
		closing = false;
		boolean result = super.initializeClient(broadcastNode, panel, descriptor);
		peerId = ClientRegistry.resolveRemotePeerId(api, broadcastNode);
		if (true == result) {
			initConfiguration();
			clientRegistry = new ClientRegistry(api, this);
			
			boolean hasEncryption = getConstant().isEncryptionEnabled();
			// Encryption is turned off when the remote peer is this client's own thread, whatever
			// the constants say.
			if (true == isClientThread()) {
				hasEncryption = false;
			}
			
			KBaseClient client = clientRegistry.getOrCreateClient(hasEncryption, broadcastNode, this);
			if (client != null) {
		    	// Requests the connection count minus one extra connections, numbered from 2: a
		    	// count of 3 sends connection2 and connection3, while 1 or less sends nothing. A
		    	// null client means the registry had no ready client for the peer.
		    	int connections = getConstant().getConnectionCount();
		    	for (int i = 0; i < connections - 1; i++) {
		      		client.sendMessage("connection" + (i + 2));
		    	}
	      	} else {
				int remoteID = ClientRegistry.resolveRemotePeerId(api, broadcastNode);
	      		DebugLog.log("Cannot find the user with ID " + remoteID, ErrorLevel.WARN, false);
	       	}
		}
		
		return result;
	}

	public boolean isClientThread() {
		boolean result = api.getClientThreadID() == peerId;
		return result;
	}
	
	@Override
	public void closeClient() {
		// The flag is set first so late parseData calls return early, configuration is saved
		// before the superclass closes, the registry is destroyed after it, and the thread context
		// is left last to match the enter in initializeClient.
		closing = true;
		startConfiguration();
		super.closeClient();
		clientRegistry.destroy();
		ThreadContext.exit();
	}

	public boolean parseData(BroadcastNode broadcastNode, Object data) {
		// While closing, data is dropped and reported as handled. Otherwise the result is the
		// client's send result, or true when no client is registered for the peer or the send
		// throws; both of those cases are only logged.
		if (true == closing) {
			return true;
		}
		boolean result = true;
		try {
			KBaseClient client = clientRegistry.getClientForNode(broadcastNode);
			if (client != null) {
				result = client.sendTo(broadcastNode, data);
			} else {
				int remoteID = ClientRegistry.resolveRemotePeerId(api, broadcastNode);
				DebugLog.log("Cannot find the user with ID " + remoteID, ErrorLevel.WARN, true);
			}
		} catch (Throwable e) {
			DebugLog.logThrowableAt(e, ErrorLevel.WARN);
		}
		return result;
	}

	@Override
	public void threadInitialized(BroadcastNode broadcastNode, Object data) {
		ThreadContext.enter();
		super.threadInitialized(broadcastNode, data);
		// Registers the node's client with the encryption setting from the constants, without the
		// own-thread override applied in initializeClient.
		boolean isEncrypted = getConstant().isEncryptionEnabled();
		clientRegistry.getOrCreateClient(isEncrypted, broadcastNode, this);
	}

	@Override
	public void threadClosing(Object data) {
		super.threadClosing(data);
		ThreadContext.exit();
	}
	
	@Override
	public void threadFailed(Object data) {
		super.threadFailed(data);
		ThreadContext.exit();
	}
	
	@Override
	public void zoneActivate(boolean active) {
		super.zoneActivate(active);
	}
	
	@Override
	public void attachingPeerClient(PeerClient peerClient) {
		super.attachingPeerClient(peerClient);
	}

	@Override
	public void detachingPeerClient(PeerClient peerClient) {
		super.detachingPeerClient(peerClient);
	}

	public void initializeSearchCriteria() {
		// Needs the API set up by initialization; the search parameter reaches performSearch only
		// when it is non-empty, and the default performSearch does nothing.
		if (null == api) {
			return;
		}

		String search = api.getParam("search");
		if ((null != search) && (0 < search.length())) {
			performSearch(search);
		}
	}

	/*
	 * implementation methods
	 */
	protected static final void logMessage(String message) {
		// Intentionally empty.
	}
	
	protected void performSearch(String searchString) {
		// Intentionally empty; subclasses may override.
	}

	public abstract ServiceConstants getConstant();
	
	protected abstract ConfigParams getClientServerConfigParams();

	protected abstract ConfigParams getCookieConfigParams();

	/*
	 * overriding methods
	 */
	public JPanel getPanel() {
		return component;
	}

	public PeerServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public ClientAPI getClientAPI() {
		return api;
	}

	public ConfigBinder getConfiguration() {
		return configuration;
	}
	
	/*
	 *	 interface methods
	 */
	public void setConfigText(String text) {
		throw new IllegalStateException();
	}
	
	public String getServiceText() {
		// Service text is the descriptor's data string; setting it, or reading or setting the
		// config text, throws IllegalStateException.
		String result = getDescriptor().getData();
		return result;
	}
	
	public void setServiceText(String text) {
		throw new IllegalStateException();
	}
	
	public String getConfigText() {
		throw new IllegalStateException();
	}

	public void setClientText(String text) {
		// Client text is stored as per-instance data on the API keyed by the descriptor;
		// getClientText casts it back, so a non-String value stored there fails with
		// ClassCastException.
		api.setInstanceData(getDescriptor(), text);
	}

	public String getClientText() {
		String result = (String) api.getInstanceData(getDescriptor());
		return result;
	}

	/*
	 * overriding methods
	 */
	public Dimension getMinimumSize() {
		Dimension result = getConstant().getMinimumSize();
		return result;
	}

	public String getName() {
		String result = getConstant().getResourceString(2);
		return result;
	}

	/*
	 * static methods
	 */
	public static URL createErrorPageUrl(BaseAPI api) throws MalformedURLException {
		// The base path is joined directly to the relative path, so it needs a trailing separator:
		// a base of /app/ gives /app/errors/0013.htm.
		String basePath = api.getBasePath();
		File file = new File(basePath + "errors/0013.htm");
		URL result = file.toURL();
		return result;
	}

	public static void showPageInPanel(JPanel panel, SkinAPI api, URL url) {
		// Relies on the skin utility returning an InstanceScrollPane whose viewport view is an
		// InstanceTextPane; the casts fail otherwise.
		InstanceScrollPane scrollPane = (InstanceScrollPane) api.getUtility().createTemplateTextEdit(true, true);
		InstanceTextPane textPane = (InstanceTextPane) scrollPane.getViewport().getView();
		scrollPane.setBorder(null);
		textPane.setContentType("text/html");
		textPane.setEditable(false);
		textPane.setBorder(null);
		try {
			// If the page cannot be loaded, a fixed HTML message is shown instead, so the panel is
			// not left blank.
			textPane.setPage(url);
		} catch (Exception e) {
			textPane.setText("<html><body>Service not configured</body></html>");
		}
		// The panel's contents are replaced and its layout manager removed, so the skin bounds set
		// below place the pane at the origin sized to the parent; resizeComponents on the
		// enclosing skin frame applies them.
		panel.removeAll();
		panel.setLayout(null);
		ComponentBounds bounds = scrollPane.getComponentBounds();
		bounds.setX("0");
		bounds.setY("0");
		bounds.setWidth("Parent.Width");
		bounds.setHeight("Parent.Height");
		scrollPane.getFrameComponent().setSkinBounded(true);
		panel.add(scrollPane);
		SkinWindow.getSkinFrame(panel).getSkinContentPane().resizeComponents();
	}

}
