package qnext.external.services.common.base;

import java.util.Hashtable;

import qnext.external.services.common.network.ChannelManager;
import qnext.external.services.common.network.EncryptedChannel;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.instances.tracking.InstanceCounter;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

/**
 * Service helper class which keeps the client objects of a service,
 * keyed by their thread id.
 */
public class ClientManager
    implements Disposable {
    
    public static final int ROLE_NONE = 0;
    
    public static final int ROLE_USER = 1;
    
    public static final int ROLE_ADMIN = 2;
    
    /**
     * Table containing references to KBaseClient objects,
     * each one being keyed by its associated thread id.
     */
    protected Hashtable clientsByThreadId = new Hashtable();
    
    /**
     * Reference to callback interface.
     */
    protected CommonAPI api;
    
    /**
     * Reference to callback for obtaining client instances.
     */
    protected BaseServiceListener clientFactory;
    
    /**
     * Creates a new client registry instance 
     * with a factory callback.
     * 
     * @param api           API reference.
     * @param clientFactory Factory for new client objects.
     */
    public ClientManager(CommonAPI api,
                          BaseServiceListener clientFactory) {
        
        this.clientFactory = clientFactory;
        this.api = api;
        // Every constructor increments the instance counter, and each destroy() call decrements
        // it. A registry must be destroyed exactly once for the count to stay balanced.
        InstanceCounter.increment();
    }
    
    /**
     * Creates a new client registry instance without a client factory.
     * 
     * @param api       API reference.
     */
    public ClientManager(CommonAPI api) {
        
        // Without a factory, getOrCreateClient builds a plain KBaseClient for each new thread.
        this.clientFactory = null;
        this.api = api;
        InstanceCounter.increment();
    }
    
    /**
     * The CommonAPI object contains the threadId specific to this client or service.
     * 
     * @return int Thread ID specific to this instance which as been set up by either ServiceAPI or ClientAPI.
     */
    public int getThreadID() {
        return threadIdOf(api);
    }
    
    /**
     * @param api An instance of qnext.services.api.CommonAPI for use in obtaining
     * threadID from instance. api could either be ServiceAPI or ClientAPI.
     *
     * @return int Thread ID of the specified api instance, or -1.
     */
    public static int threadIdOf(CommonAPI api) {
        
        // -1 means "no thread". It is returned for a null api and for an api that is neither
        // ServiceAPI nor ClientAPI. Lookups treat -1 as "no key" and never store or find a client
        // under it.
        int threadId = -1;
        
        if (null != api) {
            
            if (api instanceof ServiceAPI) {
                threadId = ((ServiceAPI) api).getServerThreadID();
            } else if (api instanceof ClientAPI) {
                threadId = ((ClientAPI) api).getClientThreadID();
            }
            
        } else {
            DebugLog.log("getUserID called with null api", 
                         DebugLog.LogLevel.WARNING, false);
        }
        
        return threadId;
    }
    
    /**
     * @param api An instance of qnext.services.api.CommonAPI for use in obtaining
     * threadID from instance. api could either be ServiceAPI or ClientAPI.
     *
     * @param bdn an instance of qnext.service.api.BroadcastNode
     *
     * @return int Active thread ID of the broadcast node, or -1.
     */
    public static int activeThreadIdOf(CommonAPI api, BroadcastNode bdn) {
        
        int remoteId = -1;
        
        // Both api and bdn must be non-null. If either is null, a warning is logged and -1 is
        // returned.
        if ((null != api) && (null != bdn)) {
            
            if (api instanceof ServiceAPI) {
                remoteId = ((ServiceAPI) api).getActiveThreadID(bdn);
            } else if (api instanceof ClientAPI) {
                remoteId = ((ClientAPI) api).getActiveThreadID(bdn);
            }
            
        } else {
            DebugLog.log("getRemotePeerID called with null api or " +
                         "broadcastNode", DebugLog.LogLevel.WARNING, false);
        }
        
        return remoteId;
    }
    
    /**
     * Returns the name of the zone for the specified CommonAPI instance.
     *
     * @param api An instance of qnext.services.api.CommonAPI. api could either be ServiceAPI or ClientAPI.
     * 
     * @return String Name of the zone in which api is a part of.
     */
    public static String zoneNameOf(CommonAPI api) {
        // Unlike threadIdOf, there is no null check here, so api must not be null.
        return api.getZoneName();
    }
    
    /**
     * Returns the name of the zone for the this instance of the ClientManager
     * with its given CommonAPI instance.
     *
     * @return String Name of the zone associated with this instance of the ClientManager.
     */
    public String getZoneName() {
        return zoneNameOf(api);
    }
    
    /**
     * @param api An instance of qnext.services.api.CommonAPI for use in obtaining
     * the user name. api could either be ServiceAPI or ClientAPI.
     * @param remoteId Remote peer id
     *
     * @return String User name, or null if not found.
     */
    protected static String userNameOf(CommonAPI api, int remoteId) {
        
        String userName = null;
        
        // For a ClientAPI, remoteId is only checked against -1, and the local client name is
        // returned whichever peer it names. Any other api type yields null.
        if (-1 != remoteId) {
            
            if (api instanceof ServiceAPI) {
                
                userName = ((ServiceAPI) api).getUser(remoteId);
                
            } else if (api instanceof ClientAPI) {
                
                userName = ((ClientAPI) api).getClientName();
            }
        }
        
        return userName;
    }
    
    /**
     * Attempt to find a matching client object by its associated thread id.
     * If one if found, a reference to it is returned, otherwise null.
     *
     * @param  threadId   ID of the thread with the requested client object.
     * @return KBaseClient Client object reference.
     */
    public synchronized KBaseClient getClient(int threadId) {
        
        KBaseClient client = null;
        
        // A null table means the registry has been destroyed, so every lookup after destroy()
        // returns null.
        if ((null != this.clientsByThreadId) && (-1 != threadId)) {
            
            client = (KBaseClient) 
                this.clientsByThreadId.get(new Integer(threadId));
            
        }
        return client;
    }
    
    /**
     * The client of the peer with that thread id, or null.
     */
    public KBaseClient findClientByThreadId(int threadId) {
        return getClient(threadId);
    }

    /**
     * Returns a reference to the client object for the passed broadcast node's active thread id.
     * 
     * @param  broadcastNode Broadcast node containing the client's thread id.
     * @return KBaseClient Client object reference.     
     */
    public KBaseClient findClient(BroadcastNode broadcastNode) {
        return this.getClient(activeThreadIdOf(this.api, broadcastNode));
    }
    
    /**
     * Attempt to retrieve an existing client object with the matching thread
     * id, or create a new client object and insert into the registry.
     * 
     * @param useScreen        Flag passed to the client's initialization.
     * @param broadcastNode    BroadcastNode instance being handled by the client generated or retrieved.
     * @param componentFactory Component being optionally passed to the client.
     * @return KBaseClient Client object, or null if it is invalid.     
     */
    public synchronized KBaseClient getOrCreateClient
        (boolean useScreen,
         BroadcastNode broadcastNode,
         Object componentFactory) {
        
        KBaseClient client = null;
        
        // The key is the node's active thread id. A null api, a null node or an unknown api type
        // gives -1, and then nothing is created and null is returned.
        int clientId = activeThreadIdOf(this.api, broadcastNode);
        
        if ((null != this.clientsByThreadId) && (-1 != clientId)) {
            
            Integer clientIdKey = new Integer(clientId);
            
            Object object = 
                this.clientsByThreadId.get(clientIdKey);
            
            // A value that is not a KBaseClient is treated as absent and is replaced by the put
            // below.
            if ((null != object) && (object instanceof KBaseClient)) {
                
                client = (KBaseClient) object;
            }
            
            // Add the new client, if it was not been found.
            if (null == client) {
            	
                // Call back to the specified component factory.
                // If one is specified, use it to generate a client. Else,
                // create one here.
                if (null != this.clientFactory) {
                    
                    // The factory must not return null. Hashtable rejects null values with a
                    // NullPointerException.
                    client = this.clientFactory.newClientObject
                        (this.api, broadcastNode, componentFactory);
                    
                } else {
                    
                    client = new KBaseClient
                        (this.api, broadcastNode);
                }
                
                // Insert into the table.
                this.clientsByThreadId.put(clientIdKey, client);
            }
                   
            // Initialize the client.
            if (null != client) {

                // initialize runs for existing clients as well as new ones. A repeated add for the
                // same thread id re-initializes the stored client with the new node.
                client.findHandler
                    (useScreen,
                     broadcastNode);

                // Remove the client if it is invalid.
                if (false == client.isReady()) {
                	
                    // Removal uses the client's own thread id, which must equal the key it was
                    // stored under. Otherwise the invalid client stays registered. The caller
                    // receives null.
                    this.removeClient(client.getClientId());
                    
                    client = null;
                }

            }
        }
            
        return client;
    }
    
    /**
     * Returns the client object for the broadcast node. If the client does not
     * exist, it is automatically created.
     * 
     * @param  broadcastNode BroadcastNode containing the client's thread id.
     * @param  componentFactory Object passed on to the client factory.
     * @return KBaseClient the client object.
     */
    public synchronized KBaseClient acquireClient
        (BroadcastNode broadcastNode, Object componentFactory) {
        
        // This is the same as getOrCreateClient but always uses the network default for the screen
        // flag.
        KBaseClient client = 
            this.getOrCreateClient
            (ChannelManager.enabled, broadcastNode, 
             componentFactory);
        
        return client;
    }
    
    /**
     * Removes the broadcast node's connection from its client, and removes
     * the client once it has no connections left.
     * 
     * @param  broadcastNode  Broadcast node containing the client's thread id.
     * @return EncryptedChannel Removed connection, or null.
     */
    public synchronized EncryptedChannel releaseClient
        (BroadcastNode broadcastNode) {
        
        EncryptedChannel peer = null;

        // Attempt to find the matching client.
        KBaseClient client = this.findClient(broadcastNode);
        
        if (null != client) {
            
            // One client can hold several connections, one per broadcast node. It is removed and
            // destroyed only when its last connection goes.
            peer = client.getNetworkHandler().removeChannel(broadcastNode);
            
            if (0 == client.getNetworkHandler().channelCount()) {
                
                // Remove the client from the registry.
                // This will destroy it via a matching method call.
                removeClient(client.getClientId());
            }
            
        }
        
        return peer;
    }
    
    /**
     * Removes a registered client object if it is found.
     * 
     * @param  clientId ID of the client to remove.
     * @return KBaseClient removed client instance.
     */
    public synchronized KBaseClient removeClient(int clientId) {
        
        KBaseClient client = null;
        
        if ((null != this.clientsByThreadId) 
            && (-1 != clientId)) {
         
            // Remove the client.
            client = (KBaseClient) 
                this.clientsByThreadId.remove(new Integer(clientId));
            
            // Dispose of the client.
            if (null != client) {
                client.destroy();
            }
            
        }
        
        return client;
    }
    
    /**
     * Returns the amount of registered clients.
     * 
     * @return int Number of clients if registered.
     */
    public int getClientCount() {
        
        int clientCount = 0;
        
        Hashtable clients = this.clientsByThreadId;
        
        if (null != clients) {
            // This method is not synchronized. It relies on Hashtable's own locking for size().
            clientCount = clients.size();
        }
        
        return clientCount;
    }
    
    /**
     * The thread is used to find the correct
     * client data handler, if one registered.
     * Input data is then dispatched to the correct handler.
     * 
     * @param broadcastNode Broadcast node containing the client's thread id.
     * @param inputData        User data.
     * @return int 0 if handled, 1 if no client was found, 2 if the client did not handle it.
     */
    public int dispatchData
        (BroadcastNode broadcastNode,
         Object inputData) {
        
        int result = 0;
        boolean dispatched = false;
        
        KBaseClient client = null;
        
        // Attempt to find the client for the incoming thread.
        client = this.findClient(broadcastNode);
        
        // Bail if no client found.
        if (null == client) {
            result = 1;
        } else {
            
            // Send the data to the client.
            dispatched = client.sendTo
                (broadcastNode, inputData);
            
            if (dispatched) {
                result = 0;
            } else {
                result = 2;
            }
            
        }
        
        return result;
    }
    
    /**
     * Disposes the object.
     */
    public synchronized void destroy() {
        
        // After this the table is null. Lookups, creation and removal then do nothing and return
        // null, and getClientCount returns 0.
        Disposer.dispose(this.clientsByThreadId);
        this.clientsByThreadId = null;
        InstanceCounter.decrement();
    }
}
