/*
 * Stands for one remote thread: it records that thread's id and user name when it is created and
 * keeps a ServiceType of data entries per BroadcastNode. dispatchObject sends an object outward by
 * converting it with the node's entry and passing it to the ObjectReceiver given through
 * setReceiver. Incoming data reaches the same store either through the inner listener, which puts
 * objects at an index, or through processClientObject on the client side. PeerRegistry creates,
 * looks up and disposes these peers.
 */
package qnext.external.services.common.configuration;

import qnext.external.services.common.transfer.ConnectedPeer;
import qnext.external.services.common.transfer.DataEntry;
import qnext.external.services.common.network.ObjectReceiver;
import qnext.external.services.common.transfer.ObjectSink;
import qnext.external.services.common.transfer.ServiceType;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

public class RemotePeer implements ConnectedPeer, PeerInfo, Disposable {

    protected CommonAPI commonApi;
    protected int threadId;
    protected String userName;
    protected ServiceType dataStore;
    protected ObjectSink objectListener;
    protected ObjectReceiver receiver;

    protected RemotePeer(CommonAPI api, BroadcastNode node) {
        commonApi = api;
        dataStore = new ServiceType();
        objectListener = new ObjectListener();

        // The id and name are fixed here and never refreshed; getRemoteThreadId returns this id.
        threadId = PeerRegistry.getActiveThreadId(api, node);
        userName = PeerRegistry.getUserName(api, threadId);
    }
    
    /**
     * Always true here; PeerRegistry removes and disposes a peer for which this returns false.
     */
    protected boolean isAvailable(){
        return true;
    }

    public ServiceType getDataStore() {
        return dataStore;
    }

    public ObjectSink getObjectListener() {
        return objectListener;
    }

    public void setReceiver(ObjectReceiver value) {
        receiver = value;
    }

    public int getCurrentThreadId() {
        // The local thread id taken from the api, as opposed to getRemoteThreadId.
        return PeerRegistry.getThreadId(commonApi);
    }

    public String getCurrentUserName() {
        return PeerRegistry.getUserName(commonApi, PeerRegistry.getThreadId(commonApi));
    }

    
    public int getRemoteThreadId() {
        return threadId;
    }

    
    public String getUserName() {
        return userName;
    }

    public String getZoneName() {
        return PeerRegistry.getZoneName(commonApi);
    }

    
    public Object getData() {
        return null;
    }

    public boolean dispatchObject(BroadcastNode node, Object object) {
        boolean success = false;
        DataEntry dataEntry = dataStore.getEntry(node);
        // Without an entry for the node, or without a receiver set through setReceiver, nothing is
        // sent and false is returned.
        if (dataEntry != null && receiver != null) {
            Object newData = dataEntry.convert(object);
            // A null object passes through as null; only a non-null object that converts to null
            // is rejected.
            if (object != null && newData == null) {
                return false;
            }
            success = receiver.receiveObject(getObjectListener(), this,
                    dataEntry.getKey(), newData);
        }
        return (success);
    }

    
    public synchronized boolean processClientObject(Object object) {
        boolean success = false;
        // Only a ClientAPI processes the object; with any other api the result is false.
        if( commonApi instanceof ClientAPI ){
        ClientAPI clientAPI = (ClientAPI) commonApi;

        success = dataStore.process( clientAPI, object);
        }
        return (success);
    }

    
    protected DataEntry findDataEntry(boolean isAdding,
            BroadcastNode node) {
        return dataStore.findEntry(isAdding, node);
    }

    public synchronized void dispose() {
        CollectionUtil.dispose(dataStore);
    }

    private class ObjectListener implements ObjectSink {

        
        public boolean receive(Object object) {
            // receive always stores at index 0.
            return (receiveAt(0, object));
        }

        
        public boolean receiveAt(int index, Object object) {
            return (dataStore.putObject(index, object));
        }
    }
}
