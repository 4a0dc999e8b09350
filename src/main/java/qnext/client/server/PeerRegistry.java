package qnext.client.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The peer zones of one listener: "Limbo" (0) holds connections not yet identified, "Known
 * Peers" (1) and "Unknown Peers" (2) hold identified ones, and the local user's zones (their
 * uids, from 100) hold the connections joined to them. A connection moves between them with its
 * level (PeerThread.setConnectionLevel).
 */
public class PeerRegistry {
    private ListenerThread owner;
    private List zones = Collections.synchronizedList(new ArrayList());

    public PeerRegistry(ListenerThread owner) {
        this.owner = owner;
    }

    public QNextServer getServer() {
        return owner.getServer();
    }

    /** Adds the zone with that id, or returns the one already there. */
    public synchronized Zone addPeer(String name, int id) {
        Zone zone = findById(id);
        if (zone == null) {
            zone = new Zone(this, name, id);
            zones.add(zone);
        }
        return zone;
    }

    public Zone findById(int id) {
        synchronized (zones) {
            for (int i = 0; i < zones.size(); i++) {
                Zone zone = (Zone) zones.get(i);
                if (zone.getIndex() == id) return zone;
            }
        }
        return null;
    }

    public void removePeer(Zone zone) {
        zones.remove(zone);
    }

    /** Closes every connection of every zone. */
    public void disconnectAll() {
        Object[] all = zones.toArray();
        for (int i = 0; i < all.length; i++) {
            Object[] threads = ((Zone) all[i]).getChildren();
            for (int j = 0; j < threads.length; j++) ((PeerThread) threads[j]).closeSocket();
        }
    }

    /**
     * Moves a connection from its zone to the zone of the level: 0 limbo, 1 known, 2 unknown, or
     * a local zone's uid. A level with no zone leaves it where it is.
     */
    public synchronized void setThreadLevel(Zone from, PeerThread thread, int level) {
        Zone to = findById(level);
        if (to == null || to == from) return;
        thread.getServer().removeThread(thread);
        to.attachThread(thread);
    }

}
