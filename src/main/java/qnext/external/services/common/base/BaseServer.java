package qnext.external.services.common.base;

import javax.swing.Icon;

import qnext.external.services.common.ServiceContext;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.ConfigurableService;
import qnext.external.services.common.config.Connector;
import qnext.external.services.common.config.RemoteConnector;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;

/**
 * Base implementation of a server content service, with built in
 * services for including the client in the service, updating client
 * status and routing incoming client data to the relevant handlers.
 */
public abstract class BaseServer
    extends DefaultServer
    implements BaseServiceListener, ServiceInfo, ConfigurableService {

    /**
     * Debugging flag.
     */
    protected static final boolean debugEnabled = false;
    
    /**
     * Private client registry instance.
     *
     */
    protected ClientManager clientRegistry = null;
    
    /**
     * Private connector instance.
     *
     */
    protected Connector connector;
    
    /**
     * Debug logging hook; does nothing.
     */
    protected static final void logMessage(String message) {
    }
    
    /**
     * Default constructor.
     * 
     */
    public BaseServer() {
    }
    
    /**
     * Returns the identification for the currently running service.
     * @return String
     */
    public String getIdentification() {
        // Any Throwable from getConstant(), including a NullPointerException when it returns null,
        // is logged and null is returned. Callers must handle a null identification. The other
        // constant getters below follow the same rule.
        String id = null;
        try {
            id = getConstant().getIdentification();
        } catch (Throwable e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        return id;
    }
    
    /**
     * Returns the version for the currently running service.
     * @return String
     */
    public String getVersion() {
        String ver = null;
        try {
            ver = getConstant().getVersion();
        } catch (Throwable e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        return ver;
    }
    
    /**
     * Initializes the connector object used by this service, and
     * keeps a reference to it.
     */
    protected void initConnector() {
        
        // The connector is created only once and reused on later calls. Every call, including the
        // first, starts it when it was created.
        if (null == connector) {
            
            Connector remoteConnector;
            
            try {
                
                // Both config-param methods are abstract, so a subclass's implementations run
                // here, during initializeService and after the default initialization.
                remoteConnector = new RemoteConnector
                    (this,
                     this.getClientServerConfigParams(), 
                     this.getServerConfigParams());
            
            } catch (Throwable e) {
                
                DebugLog.log(e, DebugLog.LogLevel.ERROR);
                remoteConnector = null;
            }
            
            connector = remoteConnector;
        }

        // Initializes the connection.
        if (null != connector) {
            connector.start();
        }
    }
    
    /**
     * Returns the identification for the remote service.
     * @return String
     */
    public String getClientIdentification() {
        String id = null;
        try {
            id = getConstant().getClientIdentification();
        } catch (Throwable e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        return id;
    }
    
    /**
     * Returns the version for the remote service.
     * @return String
     */
    public String getClientVersion() {
        String ver = null;
        try {
            ver = getConstant().getClientVersion();
        } catch (Throwable e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        return ver;
    }
    
    
    /**
     * Returns the identification for the service's configuration.
     * @return String
     */
    public String getConfigurationIdentification() {
        String id = null;
        try {
            id = getConstant().getConfigurationIdentification();
        } catch (Throwable e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        return id;
    }
    
    /**
     * Returns the version for the service's configuration.
     * @return String
     */
    public String getConfigurationVersion() {
        String ver = null;
        try {
            ver = getConstant().getConfigurationVersion();
        } catch (Throwable e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        return ver;
    }
    
    /**
     * Returns an icon reference for the client connection configuration
     * portion of the service.
     * @return Icon
     */
    public final Icon getConfigurationIcon() {
        // The icon getters map to fixed indices: 1 is configuration, 2 is wizard, 3 is contact.
        // getConstant() decides which icon each index yields.
        return getIcon(1);
    }
    
    /**
     * Returns an icon reference
     * for the wizard portion of the service.
     * @return Icon
     */
    public final Icon getWizardIcon() {
        return getIcon(2);
    }
    
    /**
     * Returns the contact icon for the service.
     * @return Icon
     */
    public final Icon getContactIcon() {
        return getIcon(3);
    }
    
    /**
     * Returns an icon reference
     * @param index Icon index.
     * @return Icon
     */
    private final Icon getIcon(int index) {
        // Unlike the identification getters, nothing is caught here, so a failure in getConstant()
        // reaches the caller.
        return getConstant().getIcon(this.getClass(), index);
    }
    
    /**
     * Fired after the service has been initialized.
     *
     * @param serverData     Data currently associated with the service.
     * @param systemIdentity Identity passed on to the default initialization.
     * @return       boolean True if the service initialized successfully.
     */
    @Override
    public boolean initializeService(String serverData,
                                     String systemIdentity) {
        
        // The connector and registry are built only when the default initialization succeeds.
        // Otherwise clientRegistry stays null, and the thread and data callbacks fail inside their
        // try blocks, where the failure is logged.
        boolean initialized = super.initializeService(serverData, 
                                                      systemIdentity);
        
        // The connector is started before the registry exists. No client is registered until
        // threadAdded runs after initialization.
        if (true == initialized) {
            
            // Initializes the remote connector first.
            this.initConnector();
            
            // Creates a new client registry instance and keeps a reference
            // to it.
            this.clientRegistry = new ClientManager(this.api, this);
        }
        
        return initialized;
    }
    
    /**
     * Fired prior to the service thread's termination.
     */
    @Override
    public void closeService() {
        
        try {
            // Exceptions from the default shutdown are logged and not rethrown, so closing never
            // propagates an Exception. Errors still propagate.
            super.closeService();
        } catch (Exception e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
    }
    
    /**
     * Fired when data is received from
     * other peers, or from the service itself.
     *
     * @param broadcastNode Broadcast node containing additional details.
     * @param bodyData Received data.
     * @return boolean Always true.
     */
    public boolean parseData(BroadcastNode broadcastNode,
                             Object bodyData) {
        
        // The result of dispatchData (0, 1 or 2) is discarded. The service reports true even when
        // no client matched or the client did not handle the data.
        try {
            // Dispatch the data to the correct client object handler based on
            // which thread originated it.
            this.clientRegistry.dispatchData(broadcastNode, bodyData);
        } catch (Exception e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        
        return true;
    }
    
    /**
     * Fired when a thread object
     * is added for the service.
     *
     * @param broadcastNode Broadcast node containing additional details.
     * @param phase         Phase for the thread.
     */
    @Override
    public void threadAdded(BroadcastNode broadcastNode, int phase) {
        
        // Enter the service.
        ServiceContext.enter();
        
        // ServiceContext.enter() runs outside the try and is paired with ServiceContext.leave() in
        // threadRemoved.
        try {
            
            // Perform default initialization.
            super.threadAdded(broadcastNode, phase);
            
            // Check to see if the new thread is this service.
            boolean isBDN = false;
            
            // The service's own thread never uses the screen. Every other peer follows the
            // constants' isUseScreen setting.
            if (true == this.isServerThread(broadcastNode)) {
                isBDN = false;
            } else {
                isBDN = this.getConstant().isUseScreen();
            }
            
            // Add the client into the registry.
            this.clientRegistry.getOrCreateClient(isBDN, broadcastNode, this);
            
        } catch (Exception e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        } 
        
    }
    
    /**
     * Fired when a thread object for the service is removed.
     *
     * @param broadcastNode Broadcast node containing additional details.
     * @param phase         Phase for the thread.
     */
    @Override
    public void threadRemoved(BroadcastNode broadcastNode, int phase) {
        
        // The client is released before the default deletion, the reverse of the order in
        // threadAdded.
        try {
            
            // Remove the client from the registry.
            this.clientRegistry.releaseClient(broadcastNode);
            
            // Perform default deletion.
            super.threadRemoved(broadcastNode, phase);
            
        } catch (Exception e) {
            // ServiceContext.leave() sits after the catch, so it runs even when releasing the
            // client fails.
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        
        // Leave the service.
        ServiceContext.leave(); 
    }
    
    /**
     * Attempts to determine if the passed broadcast node is the 
     * service itself.
     * 
     * @param broadcastNode BroadcastNode node to check .
     * @return boolean True iff the passed node is the service node.
     */
    public boolean isServerThread(BroadcastNode broadcastNode) {
        int serverNodeID = this.api.getServerThreadID();
        return this.api.getActiveThreadID(broadcastNode) == serverNodeID;
    }
    
    /**
     * Called to return search criteria for content-based indexing.
     *
     * @return String Criteria that should be used for content-based 
     * indexing.
     */
    @Override
    public String getContentSearchData() {
        
        String data = super.getContentSearchData();
        
        return data;
    }
    
    /**
     * Returns a name for the service.
     */
    public String getName() {
        // The server asks for name variant 3, while BaseClient asks for variant 2.
        return this.getConstant().getName(3);
    }
    
    /**
     * Returns the private connector instance.
     * @return Connector
     */
    public Connector getConnector() {
        return this.connector;
    }
    
    /**
     * Returns configuration constants for the service.
     *
     * @return ServiceConstants
     */
    public abstract ServiceConstants getConstant();
    
    /**
     * Returns the ConfigParams object which is used to determine which 
     * configurable properties are valid for the client part of the server
     * service.
     * 
     * @return ConfigParams
     */
    protected abstract ConfigParams getClientServerConfigParams();
    
    /**
     * Returns the ConfigParams object which is used to determine which 
     * configurable properties are valid for the server part of the server
     * service.
     * 
     * @return ConfigParams
     */
    protected abstract ConfigParams getServerConfigParams();
    
    /**
     * Not supported; always throws IllegalStateException.
     */
    public void setClientServerData(String data) {
        // Through this interface the server's client-server data can be read but never replaced.
        throw new IllegalStateException();
    }
    
    /**
     * Returns the configuration data of the service.
     */
    public String getClientServerData() {
        // This returns configurationData held by the default server.
        return this.configurationData;
    }
    
    /**
     * Not supported; always throws IllegalStateException.
     */
    public void setServerData(String data) {
        throw new IllegalStateException();
    }
    
    /**
     * Returns the data associated with the local service instance.
     */
    public String getServerData() {
        return this.serverData;
    }
    
    /**
     * Not supported; always throws IllegalStateException.
     */
    public void setCookieData(String data) {
        throw new IllegalStateException();
    }
    
    /**
     * Not supported; always throws IllegalStateException.
     */
    public String getCookieData() {
        throw new IllegalStateException();
    }
    
}
