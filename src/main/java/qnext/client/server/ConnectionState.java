package qnext.client.server;

/**
 * What the network setup is busy with (starting the listener, testing for a proxy), for the
 * status display, and the port of the listener.
 */
public class ConnectionState {
    private QNextServer server;
    private int work = 0;

    public ConnectionState(QNextServer server) {
        this.server = server;
    }

    public synchronized void beginWork(int kind) {
        work = kind;
    }

    public synchronized void endWork() {
        work = 0;
    }

    public synchronized int getWork() {
        return work;
    }

    public int getPort() {
        return server.getConfigStore().getPort();
    }
}
