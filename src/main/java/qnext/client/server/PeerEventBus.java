/*
 * Fans each peer event out to the registered listeners, each listener held at most once. postEvent
 * copies the list under the lock and calls the listeners outside it, so a listener may add or
 * remove listeners during delivery.
 */
package qnext.client.server;

import java.util.ArrayList;

import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;

/** Hands each event about friends, bans and zones to every listener. */
public class PeerEventBus {
    private ArrayList listeners = new ArrayList();

    public synchronized void addListener(PeerEventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void removeListener(PeerEventListener listener) {
        listeners.remove(listener);
    }

    public void postEvent(PeerEvent event) {
        Object[] all;
        synchronized (this) {
            all = listeners.toArray();
        }
        for (int i = 0; i < all.length; i++) {
            // A listener's exception is printed and does not stop delivery to the rest.
            try {
                ((PeerEventListener) all[i]).updateEvent(event);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
