package qnext.client.server;

import java.util.ArrayList;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerTreeModel;

/**
 * Keeps which peers connect from this machine's network: each one gets a local proxy node (see
 * LocalProxyManager), so that it may relay for others. It also joins the channels that the
 * central server names at log on, as peer zones of the listener.
 */
public class PeerManager {
    private QNextServer server;
    private LocalProxyManager localProxies;
    private ArrayList localPeers = new ArrayList();
    private ArrayList pendingChannels = new ArrayList();

    public PeerManager(QNextServer server) {
        this.server = server;
        localProxies = new LocalProxyManager(server);
    }

    private PeerTreeModel getTree() {
        return server.getAccounts().getActiveAccount().getPeerTree();
    }

    /** The peer with that uid connected from the local network. */
    public synchronized void markLocal(int uid) {
        Integer key = new Integer(uid);
        if (!localPeers.contains(key)) localPeers.add(key);
        localProxies.ensureLocalProxy(uid);
    }

    /** The peer with that uid connected from outside. */
    public synchronized void markRemote(int uid) {
        localPeers.remove(new Integer(uid));
        localProxies.removeLocalProxy(uid);
    }

    public synchronized boolean isLocal(int uid) {
        return localPeers.contains(new Integer(uid));
    }

    /** The local peer's node, or null for a peer that is not on the local network. */
    public ClientTreeNode findPeer(int uid) {
        return isLocal(uid) ? localProxies.getPeerNode(uid) : null;
    }

    /** The contact list's node of the uid, else its local proxy node. */
    public ClientTreeNode getNode(int uid) {
        ClientTreeNode node = getTree().findFirstNode(uid);
        return node != null ? node : localProxies.getPeerNode(uid);
    }

    /** A node of that uid was added or removed: its local proxy follows. */
    public void refreshType(int uid) {
        if (isLocal(uid)) localProxies.updateLocalProxy(uid);
    }

    /** Connections for the channel are taken by the listener from now on. */
    public void joinChannel(int channel) {
        ListenerThread listener = server.sessionRegistry.findSession(server.getConfigStore().getPort());
        if (listener != null) listener.getPeerTable().addPeer("Channel " + channel, channel);
        else synchronized (pendingChannels) {
            pendingChannels.add(new Integer(channel));
        }
    }

    /** Channels joined before the listener started are added to it when it does. */
    public void joinPendingChannels() {
        Object[] channels;
        synchronized (pendingChannels) {
            channels = pendingChannels.toArray();
            pendingChannels.clear();
        }
        for (int i = 0; i < channels.length; i++) joinChannel(((Integer) channels[i]).intValue());
    }
}
