/*
 * Holds the ClientSubscriber objects, each at most once, and passes every global state change with
 * its message to all of them.
 */
package qnext.client.server;

import java.util.ArrayList;

import qnext.services.peernode.ClientSubscriber;

/** The plug-ins that follow the user's state (for example the gateways to other networks). */
public class SubscriberList {
    private ArrayList subscribers = new ArrayList();

    public synchronized void add(ClientSubscriber subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public synchronized void remove(ClientSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void setGlobalState(int state, String message) {
        Object[] all;
        synchronized (this) {
            // The subscribers are copied under the lock and called outside it, so a call that adds
            // or removes a subscriber does not disturb the loop.
            all = subscribers.toArray();
        }
        for (int i = 0; i < all.length; i++) ((ClientSubscriber) all[i]).setGlobalState(state, message);
    }
}
