package qnext.client.server;

import qnext.client.internal.ParserExtension;

/**
 * Carries a UDP session over a TCP connection when its datagrams do not get through: the raw data
 * that arrive on the connection go to the session, until the connection closes.
 */
public class ThreadBridge implements PeerThread.ShutdownCallback, ParserExtension {
    private UDPSession session = null;

    public synchronized void setSession(UDPSession session) {
        this.session = session;
    }

    public synchronized void threadShutDownCallback(PeerThread thread) {
        session = null;
    }

    public void setParent(PeerThread parent) {
    }

    public boolean isParseable(Object data) {
        return data instanceof byte[];
    }

    public boolean parseData(Object data) {
        UDPSession target;
        synchronized (this) {
            target = session;
        }
        if (target == null || !(data instanceof byte[])) return false;
        target.queueReceived((byte[]) data);
        return true;
    }
}
