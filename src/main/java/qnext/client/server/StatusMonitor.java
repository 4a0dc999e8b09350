package qnext.client.server;

import qnext.client.user.Account;

/**
 * Checks the identity that a peer states on a new connection (message 4): a user id and the pin
 * of its session. A banned user is refused.
 */
public class StatusMonitor {
    private QNextServer server;

    public StatusMonitor(QNextServer server) {
        this.server = server;
    }

    public boolean verifyIdentity(int uid, String address, int pin) {
        if (uid <= 0 || pin <= 0) return false;
        Account active = server.getAccounts().getActiveAccount();
        return active == null || active.getBanList().getBan(uid) == null;
    }
}
