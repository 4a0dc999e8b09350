package qnext.client.server;

import java.util.ArrayList;
import java.util.LinkedList;

import qnext.client.internal.QNextServerLayer;
import qnext.client.user.Account;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;

/**
 * Registers this client's address with the central server and dials the contacts. Each dial asks
 * the central server for the contact's address when it is not known, connects to it, and hands
 * the socket to the listener as an initiating connection; the connection becomes the contact's
 * main pipe (or serves the request it was opened for) once both sides have identified.
 */
public class ConnectionTasks implements Runnable {
    /** How often the own address is registered again. */
    private static final int UPDATE_INTERVAL_MS = 60000;

    private QNextServer server;
    private LinkedList tasks = new LinkedList();
    private Thread worker = null;
    private int working = 0;
    private boolean running = true;
    private String registeredAddress = null;

    private static class Task {
        PeerNodeClient node;
        int attempts;
        int requestId;
        boolean refresh;

        Task(PeerNodeClient node, int attempts, int requestId, boolean refresh) {
            this.node = node;
            this.attempts = Math.max(1, attempts);
            this.requestId = requestId;
            this.refresh = refresh;
        }
    }

    public ConnectionTasks(QNextServer server) {
        this.server = server;
    }

    /**
     * Registers the own address ("ip-port" of the listener) with the central server for the
     * active account. Returns 1 when the server took it, 0 when it did not.
     */
    public int checkState(boolean force) {
        Account active = server.getAccounts().getActiveAccount();
        if (active == null || active.getUid() == 0) return 0;
        String ip;
        try {
            ip = server.networkHosts.localHost().getHostAddress();
        } catch (Exception e) {
            ip = "127.0.0.1";
        }
        int port = server.getConfigStore().getPort();
        String address = ip + "-" + port;
        if (!force && address.equals(registeredAddress)) return 1;
        QNextServerLayer.ServerResponse response = server.serverLayer.userValidate(active.getUid(), ip, port);
        if (response == null || response.getStatus() != 1) return 0;
        registeredAddress = address;
        if (server.isDebugToken("connect")) System.out.println("Address registered: " + address);
        return 1;
    }

    /** Registers the address again if it changed; returns the time until the next check. */
    public int updateAddress(boolean force) {
        if (server.getActiveUid() != 0) checkState(false);
        return UPDATE_INTERVAL_MS;
    }

    /** True when no dial is waiting or running and no contact's connection is established. */
    public boolean isEmpty() {
        synchronized (this) {
            if (!tasks.isEmpty() || working != 0) return false;
        }
        Account active = server.getAccounts().getActiveAccount();
        ArrayList peers = active == null ? new ArrayList() : active.getContacts().getPeers(false, true);
        for (int i = 0; i < peers.size(); i++)
            if (((PeerNodeClient) peers.get(i)).connection.isActive()) return false;
        return true;
    }

    /**
     * Dials every enabled contact of the active account that is not online yet, the user's own
     * node too: the connection to itself brings its own zones to it, as a friend's bring theirs,
     * and a host's own leg of a conference runs over it.
     */
    public void connectAll(boolean force) {
        ArrayList nodes = server.getAccounts().getActiveAccount().getPeerTree().collectNodes(false, true, false);
        for (int i = 0; i < nodes.size(); i++) {
            ClientTreeNode node = (ClientTreeNode) nodes.get(i);
            if (node instanceof PeerNodeClient) queue((PeerNodeClient) node, force);
        }
    }

    /** Dials a contact for its main pipe, unless it is online already. */
    public void queue(PeerNodeClient node, boolean force) {
        if (!force && node.isPresent()) return;
        synchronized (this) {
            for (int i = 0; i < tasks.size(); i++) {
                Task task = (Task) tasks.get(i);
                if (task.node.getType() == node.getType() && task.requestId == 0) return;
            }
        }
        dial(node, 1, 0, true);
    }

    /** A peer told of a contact that came online at the given address: it is dialed there. */
    public void startConnection(int uid, int index, String address) {
        ClientTreeNode node = server.getAccounts().getActiveAccount().getPeerTree().findFirstNode(uid);
        if (!(node instanceof PeerNodeClient) || !node.isEnabled() || node.isPresent()) return;
        PeerNodeClient client = (PeerNodeClient) node;
        client.setAddress(address);
        client.setIndex(index);
        dial(client, 1, 0, false);
    }

    /**
     * Dials the node for the request with that id (0 for its main pipe). A request that cannot
     * be served is answered with a failure.
     */
    public synchronized void dial(PeerNodeClient node, int attempts, int requestId, boolean refresh) {
        if (!running) return;
        tasks.add(new Task(node, attempts, requestId, refresh));
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(server.utilityThreads, this, "Connection Tasks");
            worker.setDaemon(true);
            worker.start();
        }
        notifyAll();
    }

    public void run() {
        while (true) {
            Task task;
            synchronized (this) {
                while (running && tasks.isEmpty()) {
                    try {
                        wait(5000);
                    } catch (InterruptedException e) {
                    }
                    if (tasks.isEmpty()) {
                        worker = null;
                        return;
                    }
                }
                if (!running) return;
                task = (Task) tasks.removeFirst();
                working++;
            }
            try {
                perform(task);
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                synchronized (this) {
                    working--;
                }
            }
        }
    }

    private void perform(Task task) {
        boolean connected = false;
        for (int i = 0; i < task.attempts && !connected && running; i++) {
            if (task.refresh || !task.node.isAddressSet()) {
                task.node.setAddress("0.0.0.0-0");
                task.node.applyRedirect(server);
            }
            connected = task.node.isAddressSet() && server.openConnection(task.node, task.requestId);
            if (!connected && i + 1 < task.attempts) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }
        if (!connected && task.requestId != 0) {
            ServerRequest request = server.getThreadRegistry().findRequest(task.requestId);
            if (request != null) {
                server.getThreadRegistry().removeRequest(request);
                request.notifyCallback(false);
            }
        }
    }

    public synchronized void shutdown() {
        running = false;
        tasks.clear();
        notifyAll();
    }
}
