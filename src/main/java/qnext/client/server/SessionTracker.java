package qnext.client.server;

import java.util.Hashtable;

/**
 * Counts the connections from each address that were dropped before they identified. An address
 * that keeps doing so is refused for a while; an initiating connection that failed that way has
 * its contact's stored address cleared, so it is asked for again.
 */
public class SessionTracker {
    private static final int DROP_LIMIT = 5;
    private static final long BAN_MS = 10 * 60 * 1000;

    private QNextServer server;
    private Hashtable drops = new Hashtable();
    private Hashtable bannedUntil = new Hashtable();

    public SessionTracker(QNextServer server) {
        this.server = server;
    }

    public synchronized void recordDropped(PeerThread thread, boolean initiator) {
        if (initiator) return;
        String address = thread.getRemoteAddress();
        Integer count = (Integer) drops.get(address);
        int dropped = count == null ? 1 : count.intValue() + 1;
        if (dropped >= DROP_LIMIT) {
            drops.remove(address);
            bannedUntil.put(address, new Long(System.currentTimeMillis() + BAN_MS));
            if (server.isDebugToken("connect")) System.out.println("Refusing connections from " + address + " for a while");
        } else {
            drops.put(address, new Integer(dropped));
        }
    }

    public synchronized boolean isBanned(PeerThread thread) {
        Long until = (Long) bannedUntil.get(thread.getRemoteAddress());
        if (until == null) return false;
        if (until.longValue() > System.currentTimeMillis()) return true;
        bannedUntil.remove(thread.getRemoteAddress());
        return false;
    }

    /** An initiating connection that never identified has dialed a stale address. */
    public boolean shouldScrub(PeerThread thread, boolean initiator) {
        return initiator && thread.getNodeId() == 0;
    }
}
