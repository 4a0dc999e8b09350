/*
 * Passes the closing of one peer connection on to the listeners of a broadcast node. It registers
 * itself as the connection's shutdown callback when the first listener is added and removes itself
 * when the list empties; when the thread shuts down, every listener is told the node is closing.
 */
package qnext.client.server;

import java.util.ArrayList;

import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;

/**
 * Tells the listeners of a broadcast node when the connection behind it closes.
 */
public class NodeEventDispatcher implements PeerThread.ShutdownCallback {
    private BroadcastNode node;
    private PeerThread thread;
    private ArrayList listeners = new ArrayList();

    public NodeEventDispatcher(BroadcastNode node, PeerThread thread) {
        this.node = node;
        this.thread = thread;
    }

    public synchronized void addListener(BroadcastNodeListener listener) {
        if (listeners.isEmpty()) thread.addShutdownCallback(this);
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void removeListener(BroadcastNodeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) thread.removeShutdownCallback(this);
    }

    public void threadShutDownCallback(PeerThread closing) {
        Object[] all;
        synchronized (this) {
            // The copy is taken under the lock and listeners are called outside it, so one may
            // remove itself while being notified.
            all = listeners.toArray();
        }
        for (int i = 0; i < all.length; i++) ((BroadcastNodeListener) all[i]).broadcastNodeClosing(node);
    }
}
