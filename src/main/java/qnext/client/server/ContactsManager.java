package qnext.client.server;

import qnext.client.user.Account;

/** The system tray's view of the contacts: its tool tip, and its "receive" item. */
public class ContactsManager {
    private QNextServer server;

    public ContactsManager(QNextServer server) {
        this.server = server;
    }

    /** The account's name and state, and how many contacts are online. */
    public String getTrayToolTip() {
        Account active = server.getAccounts().getActiveAccount();
        if (active == null || active.getUid() == 0) return "";
        int online = active.getPeerTree().getOnlinePeers(false, true).size();
        return active.getName() + " - " + active.getCurrentStatusText() + " (" + online + ")";
    }

    /** Brings the contact list up, where received events wait on their contacts. */
    public void openReceive(int windowHandle) {
        if (server.qnextClient == null) return;
        if (server.qnextClient.getWindowState() != 3) server.qnextClient.setWindowState(3);
        server.qnextClient.toFront();
    }
}
