package qnext.client.server;

import java.util.ArrayList;

/** The connections that this client relays for other peers. */
public class ProxyTable {
    private ArrayList threads = new ArrayList();

    public synchronized void registerProxy(PeerThread thread) {
        if (!threads.contains(thread)) threads.add(thread);
    }

    public synchronized void unregisterProxy(PeerThread thread) {
        threads.remove(thread);
    }
}
