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
import qnext.external.services.common.ServiceContext;
import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.config.ConfigParams;
import qnext.external.services.common.config.ConfigurableService;
import qnext.external.services.common.config.Connector;
import qnext.external.services.common.config.RemoteConnector;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.DefaultClient;
import qnext.services.api.BaseAPI;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * Base implementation of a client content service, with built in
 * services for including the client in the service, updating client
 * status and routing incoming client data to the relevant handlers.
 */
public abstract class BaseClient
    extends DefaultClient
    implements BaseServiceListener, ServiceInfo, ConfigurableService {

    /**
     * Debugging flag.
     */
    protected static final boolean debugEnabled = false;
    
    /**
     * Registry for maintaining references client objects.
     */
    protected ClientManager registry = null;
    
    /**
     * Connector instance.
     */
    protected Connector connector;
    
    /**
     * Holds the active thread id of the node the client was initialized with.
     */
    protected int threadId;
    
    /**
     * A flag that is set while the service is shutting down.  This gets set
     * to true after entering the closeClient method and to false after 
     * entering the initializeClient method.
     */
    private boolean closing;
    
    /**
     * Debug logging hook; does nothing.
     */
    protected static final void logMessage(String message) {
    }
    
    /**
     * Default constructor.
     * 
     */
    public BaseClient() {
    }
    
    /**
     * Returns the identification for the remote service.
     * @return String
     */
    public String getIdentification() {
        String id = null;
        try {
            // The client side identifies itself with the constants' client identification and
            // version. These are the values BaseServer reports from getClientIdentification and
            // getClientVersion.
            id = this.getConstant().getClientIdentification();
        } catch (Throwable e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        return id;
    }
    
    /**
     * Returns the version for the remote service.
     * @return String
     */
    public String getVersion() {
        String ver = null;
        try {
            ver = this.getConstant().getClientVersion();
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
        
        // As on the server, the connector is created once and restarted on each call. The config
        // params here come from the client part of the service.
        if (null == connector) {
            
            Connector remoteConnector;
            
            try {
                
                remoteConnector = new RemoteConnector
                    (this,
                     this.getClientConfigParams(), 
                     this.getServerConfigParams());
            
            } catch (Throwable e) {
                
                e.printStackTrace();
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
     * Stops the connector object used by this service.
     */
    protected void stopConnector() {
        
        // stops the connection.
        if (null != connector) {
            connector.stop();
        }
    }
    
    /**
     * Fired whenever the client is added with the server.
     *
     * @param  broadcastNode  Broadcast node containing additional details.
     * @param  container       Panel reference for the user interface.
     * @param  data            Descriptor of the service.
     * @return true            Success status
     */
    @Override
    public boolean initializeClient(BroadcastNode broadcastNode,
                                    javax.swing.JPanel container,
                                    qnext.client.user.PeerServiceDescriptor data) {
                                        
        // Enter the service.
        ServiceContext.enter();
        
        // closing is cleared before the default initialization, so data arriving from then on is
        // dispatched and not dropped.
        this.closing = false;

        // Do default component initialization.
        boolean success = super.initializeClient
            (broadcastNode, container, data);
        
        // This records the id of the node the client was initialized with. isOwnThread compares
        // against it later.
        this.threadId = 
            ClientManager.activeThreadIdOf(this.api, broadcastNode);
        
        // Connector, registry and client are set up only when the default initialization
        // succeeded. Otherwise registry stays null.
        if (true == success) {
            
            // Initializes the remote connector first.
            this.initConnector();
            
            // Creates the client registry instance and keeps a reference to it.
            this.registry = new ClientManager(this.api, this);
            
            // Determine if the new client is this service.
            boolean isBDN = this.getConstant().isUseScreen();
            
            // The client's own thread never uses the screen, whatever the constants say.
            if (true == this.isOwnThread()) {
                isBDN = false;
            }
                
            KBaseClient client = this.registry.getOrCreateClient
                 (isBDN, broadcastNode, this);
              
            if (client != null) {
                
                // The client already has its first connection, so only N-1 are added, named from
                // "connection2" up. For example, N = 3 adds "connection2" and "connection3". N of
                // 1 or less adds none.
                int numberOfConnections = this.getConstant().getConnectionCount();
                
                // add the new connections
                for (int i = 0; i < numberOfConnections - 1; i++) {
                    client.sendMessage("connection" + (i + 2));
                }
                
            } else {
                
                int remoteID = 
                    ClientManager.activeThreadIdOf(this.api, broadcastNode);
                
                DebugLog.log("Cannot find the user with ID " + remoteID,
                             DebugLog.LogLevel.ERROR, debugEnabled);
            }
        }
        
                
        return success;
    }
    
    /**
     * Determines if the client thread id of the API is the same as the stored thread id.
     *
     * @return boolean true if both thread ids are the same, 
     * false otherwise.
     */
    public boolean isOwnThread() {
        
        boolean isOwn = false;
        
        // This local variable shadows the field. It holds the api's client thread id, which is
        // compared with the id stored during initialization.
        int threadId = this.api.getClientThreadID();
        
        if (this.threadId == threadId) {
            isOwn = true;
        }
        
        return isOwn;
    }
    
    /**
     * Fired prior to removing the client from the server object's
     * client list, and the container view from the client.
     */
    @Override
    public void closeClient() {
        
        // Setting this first makes parseData drop incoming data during teardown. The connector
        // stops before the default destruction, and the registry is destroyed last.
        // ServiceContext.leave() pairs with the enter in initializeClient.
        this.closing = true;
        
        // Need to attempt to close the connector.
        this.stopConnector();
        
        // Do default component destruction.
        super.closeClient();
        
        // Lastly, remove all references to created clients.
        this.registry.destroy();
        
        // Leave the service.
        ServiceContext.leave();
    }
    
    /**
     * Fired when data is received from other peers, or from
     * the client itself.
     *
     * @param broadcastNode    Broadcast node of the sending thread.
     * @param data             Input data.
     * @return boolean Success status.
     */
    public boolean parseData(BroadcastNode broadcastNode,
                             Object data) {
        
        // While closing, data is ignored but still reported as handled.
        if (true == this.closing) {
            return true;
        }
        
        // The result stays true when no client matches or an error is caught, so only the client's
        // own handler can return false.
        boolean result = true;
        
        try {
            
            // Dispatch the data to the correct client object handler based on
            // which thread originated it.
            KBaseClient client = this.registry.findClient(broadcastNode);
       
            if (client != null) {
                
                result = client.sendTo(broadcastNode, data);
                
            } else {
                
                int remoteID = 
                    ClientManager.activeThreadIdOf(this.api, broadcastNode);
                
                DebugLog.log("Cannot find the user with ID " + remoteID,
                             DebugLog.LogLevel.ERROR, true);
            }
                
        } catch (Throwable e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        
        return result;
    }
    
    /**
     * Called after the client object is connected to a newly
     * assigned server object.
     * 
     * @param broadcastNode Broadcast node containing the client thread id.
     * @param reserved      Internal reference.
     */
    @Override
    public void threadInitialized(BroadcastNode broadcastNode,
                                  Object reserved) {
        
        // Enter the service.
        ServiceContext.enter();
        
        // This enter is paired with the leave in threadClosing or threadFailed.
        super.threadInitialized(broadcastNode, reserved);
        
        // There is no own-thread check here, unlike initializeClient. The screen flag comes
        // straight from the constants.
        boolean isBDN = this.getConstant().isUseScreen();

        this.registry.getOrCreateClient
             (isBDN, broadcastNode, this);
        
    }
    
    /**
     * Called after the client object is disconnected from its
     * old server object.
     *
     * @param reserved Internal referenced object.
     */
    @Override
    public void threadClosing(Object reserved) {
        
        // Default handling runs before leaving the service context.
        super.threadClosing(reserved);
        
        // Leave the service.
        ServiceContext.leave(); 
    }
    
    /**
     * Call if a communication problem or fatal error
     * occurs while mapping the client object.
     *
     * @param reserved Internal referenced object.
     */
    @Override
    public void threadFailed(Object reserved) {
        
        super.threadFailed(reserved);
        
        // Leave the service.
        ServiceContext.leave();
    }
    
    /**
     * Fired when the client zone is activated
     * or deactivated.
     *
     * @param on Activation state, true if active.
     */
    @Override
    public void zoneActivate(boolean on) {
        
        super.zoneActivate(on);
    }
    
    /**
     * Fired when a peer client
     * connects to the user.
     *
     * @param peerClient Local peer client object.
     */
    @Override
    public void attachingPeerClient(PeerClient peerClient) {
        
        super.attachingPeerClient(peerClient);
    }
    
    /**
     * Fired when a peer client disconnects
     * from the user.
     *
     * @param peerClient Local peer client object.
     */
    @Override
    public void detachingPeerClient(PeerClient peerClient) {
        
        super.detachingPeerClient(peerClient);
    }
    
    /**
     * Called by the service to initialize it's current search criteria
     */
    public void initializeSearchCriteria() {
        
        if (null == this.api) {
            return;
        }
        
        // A missing or empty "search" parameter leaves the screen unchanged.
        String search = this.api.getParam("search");
        
        if ((null != search) && (0 < search.length())) {
            this.applySearch(search);
        }
    }
    
    /**
     * Applies the passed search value to the screen.
     */
    protected void applySearch(String search) {
        // Stub.
    }
    
    /**
     * Returns instance-specific constant values.
     * 
     * @return ServiceConstants
     */
    public abstract ServiceConstants getConstant();
    
    /**
     * Returns the ConfigParams object which is used to determine which 
     * configurable properties are valid for the client part of the client 
     * service.
     * 
     * @return ConfigParams
     */
    protected abstract ConfigParams getClientConfigParams();
    
    /**
     * Returns the ConfigParams object which is used to determine which 
     * configurable properties are valid for the server part of the client 
     * service.
     * 
     * @return ConfigParams
     */
    protected abstract ConfigParams getServerConfigParams();
    
    /**
     * Returns the panel reference for the user interface.
     */
    public javax.swing.JPanel getPanel() {
        return this.component;
    }
    
    /**
     * Returns the descriptor for the client service being created.
     * 
     * @return PeerServiceDescriptor
     */
    public PeerServiceDescriptor getDescriptor() {
        return descriptor;
    }
    
    /**
     * Returns a reference to the client service api interface instance.
     * 
     * @return ClientAPI
     */
    public ClientAPI getApi() {
        return this.api;
    }
    
    /**
     * Returns the private connector instance.
     * @return Connector
     */
    public Connector getConnector() {
        return this.connector;
    }
    
    /**
     * Not supported; always throws IllegalStateException.
     */
    public void setClientServerData(String data) {
        throw new IllegalStateException();
    }
    
    /**
     * Returns the data of the service descriptor.
     */
    public String getClientServerData() {
        return this.getDescriptor().getData();
    }
    
    /**
     * Not supported; always throws IllegalStateException.
     */
    public void setServerData(String data) {
        throw new IllegalStateException();
    }
    
    /**
     * Not supported; always throws IllegalStateException.
     */
    public String getServerData() {
        throw new IllegalStateException();
    }
    
    /**
     * Set the data associated with the local 
     * service user's cookie.
     */
    public void setCookieData(String data) {
        // Cookie data is stored per service descriptor through the api.
        this.api.setInstanceData(this.getDescriptor(), data);
    }
    
    /**
     * Returns the data associated with the local 
     * service user's cookie.
     */
    public String getCookieData() {
        // The stored instance data must be a String, or this cast throws ClassCastException.
        return (String) this.api.getInstanceData(this.getDescriptor());
    }
    
    /**
     * Returns the minimum size of the base component.
     * @return Dimension
     */
    public Dimension getMinimumSize() {
        return this.getConstant().getMinimumSize();
    }
    
    /**
     * Returns a name for the service.
     */
    public String getName() {
        // The client asks for name variant 2, while BaseServer asks for variant 3.
        return this.getConstant().getName(2);
    }
    
    /**
     * Prepares the error URL.
     * @param util Utility instance.
     * @return URL
     * @throws MalformedURLException
     */
    public static URL getErrorPageUrl(BaseAPI util) 
        throws MalformedURLException {
        String basePath = util.getBasePath();
        // The path is concatenated with no separator, so the base path must end with one. For
        // example, "/opt/app/" gives "/opt/app/errors/0013.htm".
        return new File(basePath + "errors/0013.htm").toURL();
    }
    
    /**
     * Replaces the panel's contents with a read-only page showing the given URL.
     */
    public static void showErrorPage(JPanel panel, 
                                     SkinAPI utils, 
                                     URL url) {
        // The template must be an InstanceScrollPane whose viewport view is an InstanceTextPane.
        // Otherwise the casts throw ClassCastException.
        InstanceScrollPane scrollPane = (InstanceScrollPane) utils.
            getUtility().createTemplateTextEdit(true, true);
        InstanceTextPane editPane = 
            (InstanceTextPane)scrollPane.getViewport().getView();
        scrollPane.setBorder(null);
        editPane.setContentType("text/html");
        editPane.setEditable(false);
        editPane.setBorder(null);
        // Any failure loading the page falls back to the inline message, so the panel is never
        // left empty.
        try {
            editPane.setPage(url);
        } catch (Exception e) {
            editPane
                .setText("<html><body>Service not configured</body></html>");
        }
        // All earlier contents are discarded. With a null layout, placement comes only from the
        // skin bounds set below, which fill the parent.
        panel.removeAll();
        panel.setLayout(null);
        ComponentBounds bounds = scrollPane.getComponentBounds();
        bounds.setX("0");
        bounds.setY("0");
        bounds.setWidth("Parent.Width");
        bounds.setHeight("Parent.Height");
        scrollPane.getFrameComponent().setSkinBounded(true);
        panel.add(scrollPane);
        // This applies the new bounds. The panel must already sit inside a skin frame for
        // getSkinFrame to find one.
        SkinWindow.getSkinFrame(panel).getSkinContentPane().resizeComponents();
    }
}
