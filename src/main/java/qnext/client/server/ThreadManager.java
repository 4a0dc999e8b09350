/*
 * Tracks the peer IO threads of one Zone and mirrors each as a node under the zone's node in the
 * server's tree. startThread builds, registers and starts a new PeerThread. addThread registers an
 * existing thread after pointing it at this manager. stopAll closes every recorded thread's
 * socket, working from a snapshot.
 */
package qnext.client.server;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ThreadManager maintains peer IO threads.
 */
public class ThreadManager {
    private Zone m_Zone;
    private List m_Threads = Collections.synchronizedList(new ArrayList());

    public ThreadManager (Zone AZone) {
        m_Zone = AZone;
    }

    public int count () { return m_Threads.size(); }
    public void stopAll () {
        Object[] Threads = m_Threads.toArray();

        for (int I=0; I<Threads.length; I++) {
            ((PeerThread)Threads[I]).closeSocket();
        }
    }

    /**
     * The server is reached through the owning zone, and its tree model is the lock used below.
     */
    public QNextServer getServer () { return m_Zone.getApp(); }
    public Zone getOwner () { return m_Zone; }
    public Object[] getThreads () { return m_Threads.toArray(); }
    public boolean startThread (Socket PeerSocket, boolean Incoming,
      int ConnectIndex, boolean Secured, int Type) {
        PeerThread PThread = new qnext.client.server.PeerThread(this, PeerSocket,
          Incoming, ConnectIndex, m_Zone, Secured, Type);

        // The list add and the node insert share the tree-model lock, so the index size()-1 is the
        // slot of the thread just added.
        synchronized (getServer().getTreeModel()) {
            m_Threads.add(PThread);
            getServer().getTreeModel().insertNodeInto(PThread.getTreeNode(),
              m_Zone.getTreeNode(), m_Threads.size() - 1);
        }
        // The thread starts only after it is in the list and the tree, so it is already registered
        // when it runs.
        PThread.start();
        return true;
    }

    public void addThread (PeerThread PThread) {
        // The thread is pointed at this manager before it becomes visible in the list or tree.
        PThread.setServer(this);
        synchronized (getServer().getTreeModel()) {
            m_Threads.add(PThread);
            getServer().getTreeModel().insertNodeInto(PThread.getTreeNode(),
              m_Zone.getTreeNode(), m_Threads.size() - 1);
        }
    }

    public boolean removeThread (PeerThread PThread) {
        boolean Removed;

        // The list removal happens outside the tree lock. The result reports list membership,
        // while the node is removed either way.
        Removed = m_Threads.remove(PThread);
        synchronized (getServer().getTreeModel()) {
            getServer().getTreeModel().removeNodeFromParent(PThread.getTreeNode());
        }
        return Removed;
    }
}
