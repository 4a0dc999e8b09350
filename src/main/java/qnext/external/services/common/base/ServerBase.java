/*
 * Adapts the host's default server to a ClientRegistry. initializeService loads configuration and
 * creates the registry, threadAdded registers a client for each new node, parseData routes
 * incoming data to it, and threadRemoved drops the node's route. ThreadContext.enter in
 * threadAdded is paired with exit in threadRemoved. Subclasses supply ServiceConstants and two
 * ConfigParams sets, and the identification, version, icon and name accessors read those
 * constants. TextConfig reads service and config text from the server's inherited data fields,
 * while every setter and both client text accessors throw IllegalStateException.
 */
package qnext.external.services.common.base;

import javax.swing.Icon;

import qnext.external.services.common.ThreadContext;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.config.ConfigBinder;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.TextConfig;
import qnext.external.services.common.config.XmlConfig;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;

public abstract class ServerBase extends DefaultServer implements ClientHost, ServiceInfo, TextConfig {
	protected static final boolean debug = false;

	protected ClientRegistry clientRegistry = null;
	protected ConfigBinder configuration;

	/**
	 * Failures reading the constants are logged as warnings and give null; the other
	 * identification and version getters below follow the same pattern.
	 */
	public String getIdentification() {
		String result = null;
		try {
			result = getConstant().getIdentification();
		} catch (Throwable t) {
			DebugLog.logThrowableAt(t, ErrorLevel.WARN);
		}
		return result;
	}

	public String getVersion() {
		String result = null;
		try {
			result = getConstant().getVersion();
		} catch (Throwable t) {
			DebugLog.logThrowableAt(t, ErrorLevel.WARN);
		}
		return result;
	}

	/**
	 * Builds the XmlConfig from the shared client-server and the server-only parameters while none
	 * exists; a failed build leaves configuration null, skips loading and is retried on the next
	 * call.
	 */
	protected void initConfiguration() {
		if (null == configuration) {
			ConfigBinder result;
			try {
				result = new XmlConfig(this, getClientServerConfigParams(), getServerConfigParams());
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

	public String getClientIdentification() {
		String result = null;
		try {
			result = getConstant().getClientIdentification();
		} catch (Throwable t) {
			DebugLog.logThrowableAt(t, ErrorLevel.WARN);
		}
		return result;
	}

	public String getClientVersion() {
		String result = null;
		try {
			result = getConstant().getClientVersion();
		} catch (Throwable t) {
			DebugLog.logThrowableAt(t, ErrorLevel.WARN);
		}
		return result;
	}

	public String getConfigurationIdentification() {
		String result = null;
		try {
			result = getConstant().getConfigurationIdentification();
		} catch (Throwable t) {
			DebugLog.logThrowableAt(t, ErrorLevel.WARN);
		}
		return result;
	}

	public String getConfigurationVersion() {
		String result = null;
		try {
			result = getConstant().getConfigurationVersion();
		} catch (Throwable t) {
			DebugLog.logThrowableAt(t, ErrorLevel.WARN);
		}
		return result;
	}

	public final Icon getConfigurationIcon() {
		return getIconForType(1);
	}
	
	public final Icon getWizardIcon() {
		return getIconForType(2);
	}
	
	public final Icon getContactIcon() {
		return getIconForType(3);
	}

	private final Icon getIconForType(int type) {
		// Icons are looked up by this object's runtime class, so a subclass gets icons resolved
		// against its own class.
		Icon result = getConstant().getIcon(getClass(), type);
		return result;
	}
	
	/*
	 * overriding methods
	 */
	@Override
	public boolean initializeService(String configuration, String resourceDir) {
		boolean result = super.initializeService(configuration, resourceDir);
		// Configuration and the registry exist only after a successful superclass initialization;
		// parseData and the thread callbacks use the registry without checking for null.
		if (true == result) {
			initConfiguration();
			clientRegistry = new ClientRegistry(api, this);
		}
		return result;
	}

	@Override
	public void closeService() {
		try {
			super.closeService();
		} catch (Exception e) {
			DebugLog.logThrowableAt(e, ErrorLevel.WARN);
		}
	}

	public boolean parseData(BroadcastNode broadcastNode, Object data) {
		try {
			// The registry's status code is ignored and true is returned even when no client
			// exists for the node or dispatch throws.
			clientRegistry.dispatchData(broadcastNode, data);
		} catch (Exception e) {
			DebugLog.logThrowableAt(e, ErrorLevel.WARN);
		}
		return true;
	}

	@Override
	public void threadAdded(BroadcastNode broadcastNode, int threadID) {
		ThreadContext.enter();
		try {
			super.threadAdded(broadcastNode, threadID);
			boolean isEncrypted;
			// Encryption is off for a node whose active thread is this server's own thread; other
			// nodes follow the constants.
			if (true == isActiveThread(broadcastNode)) {
				isEncrypted = false;
			} else {
				isEncrypted = getConstant().isEncryptionEnabled();
			}
			
			clientRegistry.getOrCreateClient(isEncrypted, broadcastNode, this);
		} catch (Exception e) {
			DebugLog.logThrowableAt(e, ErrorLevel.WARN);
		}
	}

	@Override
	public void threadRemoved(BroadcastNode broadcastNode, int threadID) {
		try {
			// The route is removed before the superclass handles the removal, and the context exit
			// sits outside the try so it runs even when either step throws.
			clientRegistry.removeNodeRoute(broadcastNode);
			super.threadRemoved(broadcastNode, threadID);
		} catch (Exception e) {
			DebugLog.logThrowableAt(e, ErrorLevel.WARN);
		}
		ThreadContext.exit();
	}

	public boolean isActiveThread(BroadcastNode broadcastNode) {
		int serverThreadID = api.getServerThreadID();
		int activeThreadID = api.getActiveThreadID(broadcastNode);
		boolean result = activeThreadID == serverThreadID; 
		return result;
	}

	@Override
	public String getContentSearchData() {
		return super.getContentSearchData();
	}
	
	/*
	 * implementation methods
	 */
	protected static final void trace(String message) {
		// Intentionally empty.
	}

	/*
	 * overriding methods
	 */
	public String getName() {
		return getConstant().getResourceString(3);
	}

	public ConfigBinder getConfiguration() {
		return configuration;
	}
	
	public abstract ServiceConstants getConstant();
	
	protected abstract ConfigParams getClientServerConfigParams();
	
	protected abstract ConfigParams getServerConfigParams();

	/*
	 *	 interface methods
	 */
	public void setConfigText(String text) {
		throw new IllegalStateException();
	}

	public String getServiceText() {
		return configurationData;
	}

	public void setServiceText(String text) {
		throw new IllegalStateException();
	}

	public String getConfigText() {
		return serverData;
	}

	public void setClientText(String text) {
		throw new IllegalStateException();
	}

	public String getClientText() {
		throw new IllegalStateException();
	}
}
