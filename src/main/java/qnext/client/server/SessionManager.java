/*
 * Keeps one ListenerThread per port and shows each as a node under the server's tree root.
 * addSession creates the listener, records it, inserts its node, then starts it and returns
 * whether the start succeeded. findSession scans by port. stopAll works on a snapshot, so the list
 * may change while listeners are stopped.
 */
package qnext.client.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SessionManager maintains the listener threads, one per port.
 */
public class SessionManager {
    /**
     * A synchronized list locks each call separately, so any walk over it must hold the list's
     * lock itself.
     */
    private List m_Sessions = Collections.synchronizedList(new ArrayList());
    private QNextServer m_Server;

    public SessionManager (QNextServer Server) {
        m_Server = Server;
    }

    public QNextServer getServer () { return m_Server; }
    public void stopAll () {
        Object[] Sessions = m_Sessions.toArray();

        for (int I=0; I<Sessions.length; I++) {
            ((ListenerThread)Sessions[I]).stopListening();
        }
    }

    public int count () { return m_Sessions.size(); }
    public void closeAll () { stopAll(); }
    public void shutdown () { stopAll(); }
    public ListenerThread lookup (int Port) { return findSession(Port); }
    public ListenerThread getListener (int Port) { return findSession(Port); }
    public ListenerThread findSession (int Port) {
        ListenerThread Session;

        // The whole scan runs under the list lock so entries cannot shift between size() and
        // get().
        synchronized (m_Sessions) {
            for (int I=0; I<m_Sessions.size(); I++) {
                Session = (ListenerThread)m_Sessions.get(I);
                if (Session.getPort() == Port) {
                    return Session;
                }
            }

            // Null means no listener uses this port. If two listeners share a port, the earlier
            // one is returned.
            return null;
        }
    }

    public boolean addSession (int Port) {
        try {
            ListenerThread LThread = new qnext.client.server.ListenerThread(this, Port);

            m_Sessions.add(LThread);
            // The index is the position of the entry just appended, so the node order follows the
            // list order.
            synchronized (getServer().getTreeModel()) {
                getServer().getTreeModel().insertNodeInto(LThread.getNode(),
                  getServer().getRootNode(), m_Sessions.size() - 1);
            }
            return LThread.startAndWait();
        } catch (Exception E) {
            // Any failure, from creating the listener to inserting its node or starting it, is
            // reported as false.
            return false;
        }
    }

    public boolean removeSession (ListenerThread LThread) {
        synchronized (getServer().getTreeModel()) {
            getServer().getTreeModel().removeNodeFromParent(LThread.getNode());
        }

        return m_Sessions.remove(LThread);
    }
}
