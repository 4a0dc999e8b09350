/*
 * Keeps one RemotePeer per remote thread in a Hashtable keyed by that thread's active id, which is
 * resolved from the api and a BroadcastNode. findOrCreatePeer reuses a peer or builds one, through
 * the optional PeerFactory, and registers the node with it. takeData removes a node's entry and
 * drops the peer once it holds no entries. Removed peers are disposed, and after dispose the
 * registry stays empty. The static helpers resolve thread ids and names for either a ServiceAPI or
 * a ClientAPI and are shared with RemotePeer.
 */
package qnext.external.services.common.configuration;

import java.util.Hashtable;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.transfer.DataEntry;
import qnext.external.services.common.transfer.ServiceType;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.instances.tracking.InstanceCounter;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

/**
 * Registry of remote peers, keyed by their active thread id.
 */
public class PeerRegistry implements Disposable {

    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    /**
     * Maps an Integer thread id to its RemotePeer; dispose sets it to null, and the null checks
     * below then treat the registry as empty.
     */
    protected Hashtable peers = new Hashtable();
    protected CommonAPI api;
    /**
     * Null when built with the one-argument constructor, in which case plain RemotePeer objects
     * are created.
     */
    protected PeerFactory factory;

    public PeerRegistry(CommonAPI api, PeerFactory factory) {
        super();
        this.factory = factory;
        this.api = api;
        // Each instance registers with the counter here and unregisters in dispose.
        InstanceCounter.register();
    }

    public PeerRegistry(CommonAPI api) {
        super();
        factory = null;
        this.api = api;
        InstanceCounter.register();
    }

    public int getCurrentThreadId() {
        return getThreadId(api);
    }

    public static int getThreadId(CommonAPI api) {
        // -1 means no id: api is null (which is also logged) or is neither a ServiceAPI nor a
        // ClientAPI. ServiceAPI is tested first, so an api implementing both gives the server
        // thread id.
        int peerID = -1;
        if (api != null) {
            if (api instanceof ServiceAPI) {
                ServiceAPI serviceAPI = (ServiceAPI) api;
                peerID = serviceAPI.getServerThreadID();
            } else if (api instanceof ClientAPI) {
                ClientAPI clientAPI = (ClientAPI) api;
                peerID = clientAPI.getClientThreadID();
            }
        } else {
            String msg = "getUserID called with null api";
            Logger.logMessage(msg, Logger.Level.WARNING, false);
        }
        return (peerID);
    }

    /**
     * Get Id of peer for a zone.
     */
    public static int getActiveThreadId(CommonAPI api,
            BroadcastNode node) {
        // Same -1 rule as getThreadId; a null node also gives -1.
        int userID = -1;
        if (api != null && node != null) {
            if (api instanceof ServiceAPI) {
                ServiceAPI serviceAPI = (ServiceAPI) api;
                userID =
                        serviceAPI.getActiveThreadID(node);
            } else if (api instanceof ClientAPI) {
                ClientAPI clientAPI = (ClientAPI) api;
                userID = clientAPI.getActiveThreadID(node);
            }
        } else {
            String msg = "getRemotePeerID called with null api or broadcastNode";
            Logger.logMessage(msg, Logger.Level.WARNING, false);
        }
        return (userID);
    }

    /**
     * Get name of the zone.
     */
    public static String getZoneName(CommonAPI api) {
        return (api.getZoneName());
    }

    public String getCurrentZoneName() {
        return (getZoneName(api));
    }

    protected static String getUserName(CommonAPI api, int userId) {
        String name = null;
        // An id of -1 gives null; on the client side the client's own name is returned whatever id
        // is passed.
        if (userId != -1) {
            if (api instanceof ServiceAPI) {
                ServiceAPI serviceAPI = (ServiceAPI) api;
                name = serviceAPI.getUser(userId);
            } else if (api instanceof ClientAPI) {
                ClientAPI clientAPI = (ClientAPI) api;
                name = clientAPI.getClientName();
            }
        }
        return (name);
    }

    /**
     * Find or create configurator by user id.
     */
    public synchronized RemotePeer findOrCreatePeer(boolean isAdding,
            BroadcastNode node, Object info) {
        // A node with no active thread, or a disposed registry, gives null without creating
        // anything.
        int userId = getActiveThreadId(api, node);
        RemotePeer peer = null;
        if (peers != null && userId != -1) {
            Integer key = new Integer(userId);
            Object value = peers.get(key);
            if (value != null && value instanceof RemotePeer) {
                peer = (RemotePeer) value;
            }
            // Example: the first node from thread 7 creates a peer stored under 7, and a second
            // node from thread 7 reuses that peer.
            if (peer == null) {
                if (factory != null) {
                    peer = factory.newClientObject(api, node, info);
                } else {
                    peer = new RemotePeer(api, node);
                }
                peers.put(key, peer);
            }
            if (peer != null) {
                // The node and isAdding go to the peer's findDataEntry on every call, for new and
                // reused peers alike.
                peer.findDataEntry(isAdding, node);
                // A peer that reports itself unavailable is removed, disposed and not returned;
                // for a plain RemotePeer its remote id equals the key because both come from
                // getActiveThreadId.
                if( !peer.isAvailable() ){
                    peer = removePeer(peer.getRemoteThreadId());
                    peer = null;
                }
            }
        }
        return (peer);
    }

    public synchronized RemotePeer findOrCreatePeerDefault(BroadcastNode node, Object info) {
        return findOrCreatePeer(ServiceType.DEFAULT_ADDING, node, info);
    }

    /**
     * Remove broadcast from configurator.
     *
     * @param node -
     * broadcastNode.
     */
    public synchronized DataEntry takeData(BroadcastNode node) {
        RemotePeer peer;
        DataEntry data = null;
        // When the node's thread has no registered peer, nothing is changed and null is returned.
        peer = getPeer(node);
        if (peer != null) {
            data = peer.getDataStore().removeEntry(node);
            // if peer has now no active broadcastNodes we can destroy
            // this user object.
            if (peer.getDataStore().getEntryCount() == 0) {
                removePeer(peer.getRemoteThreadId());
            }
        }
        return (data);
    }

    /**
     * Remove configurator by peer Id.
     */
    public synchronized RemotePeer removePeer(int peerId) {
        RemotePeer peer = null;
        if (peers != null && peerId != -1) {
            // The peer is disposed as it leaves the map and is still returned, so callers receive
            // an already disposed object.
            peer = (RemotePeer) peers.remove(new Integer(peerId));
            if (peer != null) {
                peer.dispose();
            }
        }
        return (peer);
    }

    /**
     * Return configurator by peer id.
     */
    public synchronized RemotePeer getPeerById(int peerId) {
        RemotePeer peer = null;
        if (peers != null && peerId != -1) {
            peer = (RemotePeer) peers.get(new Integer(peerId));
        }
        return (peer);
    }

    /**
     * Return number of current registered objecs.
     */
    public synchronized int getPeerCount() {
        if (null == peers) {
            return (0);
        }
        return (peers.size());
    }

    /**
     * Return configurator by activeThreadId of ZoneThread.
     */
    public RemotePeer getPeer(BroadcastNode node) {
        // Not synchronized itself; the lookup takes the lock through getPeerById.
        int threadID = getActiveThreadId(api, node);
        return (getPeerById(threadID));
    }

    /**
     * Send object to remote peer configurator.
     */
    public int sendObject(BroadcastNode node, Object object) {
        RemotePeer peer = getPeer(node);
        if (peer == null) {
            return (1); // peer inactive
        }
        boolean success =
                peer.dispatchObject(node,
                object);
        // Result codes: 0 sent, 1 no peer for the node's thread, 2 the peer's dispatchObject
        // returned false.
        return (true == success ? 0 : 2); // sent or error
    }

    public synchronized void dispose() {
        // Every registered peer is disposed through CollectionUtil before the map is dropped.
        CollectionUtil.dispose(peers);
        peers = null;
        InstanceCounter.unregister();
    }
}
