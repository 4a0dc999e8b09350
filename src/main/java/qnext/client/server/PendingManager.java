package qnext.client.server;

import java.util.ArrayList;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.pending.PendingEvent;

/**
 * Keeps what a contact menu could not deliver because the contact was offline (for example an
 * instant message); the menu gets it back once the contact is online.
 */
public class PendingManager {
    private QNextServer server;
    private ArrayList entries = new ArrayList();

    private static class Entry {
        String menuName;
        PendingEvent event;
        long time = System.currentTimeMillis();

        Entry(String menuName, PendingEvent event) {
            this.menuName = menuName;
            this.event = event;
        }
    }

    public PendingManager(QNextServer server) {
        this.server = server;
    }

    /** Keeps the object for the uid, for the menu with that name. */
    public synchronized void add(String menuName, int uid, Object data) {
        entries.add(new Entry(menuName, new PendingEvent(uid, data)));
    }

    /** Hands the uid's pending objects to their menus; those a menu takes are dropped. */
    public void deliver(int uid) {
        Object[] all;
        synchronized (this) {
            all = entries.toArray();
        }
        for (int i = 0; i < all.length; i++) {
            Entry entry = (Entry) all[i];
            if (entry.event.getUID() != uid) continue;
            PeerNodeMenu menu = server.findNodeMenuByName(entry.menuName);
            if (menu != null && menu.processPendingEvent(entry.event, System.currentTimeMillis() - entry.time)) {
                synchronized (this) {
                    entries.remove(entry);
                }
            }
        }
    }
}
