/*
 * Keeps the peer threads that serve one tree node in a synchronized list and reacts when a thread
 * connects or disconnects. Each loop over the list holds the list's own monitor, so the
 * index-based loops see a stable list. The connect and disconnect handlers also run inside a
 * separate LockObject. On the first connect, a copy of the node may be added under the root id
 * node and the type marked connected. On the last disconnect, that copy may be removed and the
 * type dropped or marked disconnected. updateThreads walks the whole subtree and marks threads
 * done, pausing them first when forced. Several alias methods forward to findAvailableThread,
 * hasActiveThreads and updateThreads.
 */
package qnext.client.user;

import com.zalrelix.utility.LockObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.PeerThread;

public class ThreadList
{
    private ClientTreeNode owner = null;
    /**
     * Each single call is atomic, while loops lock on this list explicitly to stay consistent
     * across calls.
     */
    private List threads = Collections.synchronizedList(
        new ArrayList());
    /**
     * waitForLock and releaseLock on this object wrap both connect and disconnect handling, with
     * the release in a finally block.
     */
    private LockObject lock = new LockObject();

    public ThreadList(ClientTreeNode owner)
    {
        this.owner = owner;
    }

    public int getThreadCount()
    {
        return threads.size();
    }

    public PeerThread getThread(int index)
    {
        return (PeerThread)threads.get(index);
    }

    public PeerThread getThread() { return findAvailableThread(); }
    public PeerThread getMainPipe() { return findAvailableThread(); }
    public PeerThread getPipe() { return findAvailableThread(); }
    /**
     * Returns a copy, so changing the returned list does not change this one.
     */
    public ArrayList getThreads() { return new ArrayList(threads); }
    public boolean isConnected() { return hasActiveThreads(); }
    public boolean isActive() { return hasActiveThreads(); }
    public void update(boolean recurse, boolean forced) { updateThreads(recurse, forced); }
    public void refresh(boolean recurse, boolean forced) { updateThreads(recurse, forced); }

    public void addThread(PeerThread thread)
    {
        threads.add(thread);
    }

    public void removeThread(PeerThread thread)
    {
        threads.remove(thread);
    }

    public Object[] toArray()
    {
        return threads.toArray();
    }

    public boolean hasActiveThreads()
    {
        synchronized (threads)
        {
            if (getThreadCount() == 0)
            {
                return false;
            }
    
            PeerThread thread = null;
            for (int i = 0; i < getThreadCount(); i++)
            {
                thread = getThread(i);
                // A thread counts as active only if it is alive and not closed; one such thread is
                // enough.
                if (thread.isAlive() && !thread.isClosed())
                {
                    return true;
                }
            }
    
            return false;
        }
    }
    
    public boolean hasIdleThreads()
    {
        // With zero or one thread this returns false without looking, so a single idle thread that
        // is not the main pipe is not reported.
        if (getThreadCount() <= 1)
        {
            return false;
        }

        synchronized (threads)
        {
            PeerThread thread = null;
            for (int i = 0; i < getThreadCount(); i++)
            {
                thread = getThread(i);
                if (thread.isAlive() && !thread.isClosed() && 
                    !thread.isProxy() && !thread.isMainPipe())
                {
                    return true;
                }
            }
    
            return false;
        }
    }
    
    public void updateThreads(boolean recurse, boolean forced)
    {
        // Each child call passes recurse=true, so the whole subtree is updated, children before
        // this node's own threads.
        if (recurse)
        {
            ClientTreeNode child = null;
            for (int i = 0; i < owner.getChildCount(); i++)
            {
                child = owner.getChild(i);
                child.presence.updateThreads(true, forced);
            }
        }

        PeerThread thread = null;
        // If no thread is active, nothing is marked done. If at least one is, every thread in the
        // list is marked done, closed ones included.
        if (hasActiveThreads())
        {
            synchronized (threads)
            {
                for (int i = 0; i < getThreadCount(); i++)
                {
                    thread = getThread(i);
                    if (forced)
                    {
                        // When forced, the thread is paused before it is marked done.
                        thread.setPaused(true);
                    }
                    thread.markDone();
                }
            }
        }
    }

    protected void onThreadConnected(PeerThread thread)
    {
        try
        {
            lock.waitForLock();
            addThread(thread);
            owner.getTreeModel().
                nodeChanged(owner.getTreeNode());
            // A count of 1 right after the add means this is the node's first thread.
            if (getThreadCount() == 1)
            {
                ClientTreeNode existingClient = owner.owner.getRootId(
                        ).findChildByType(thread.getNodeId());
                if (existingClient == null && 
                    owner.isEnabled())
                {
                    // This cast and the two below require the owner to be a PeerNodeClient. The
                    // copy takes the owner's name, type, flags, address, sequence, expanded and
                    // connected state, and it shares this same thread.
                    PeerNodeClient newClient = new PeerNodeClient(
                        owner.owner, owner.getName(), 
                        owner.getType(), owner.getFlags());
                    newClient.setAddress(((PeerNodeClient)this.owner).getAddress());
                    newClient.setSequence(((PeerNodeClient)this.owner).getSequence());
                    newClient.setExpanded(
                        owner.isExpandedOrActive());
                    newClient.setConnected(owner.isConnectedOrActive());
                    newClient.presence.addThread(thread);
                    owner.owner.addNode(
                        owner.owner.getRootId(), 
                        newClient);
                    owner.owner.
                        setTypeConnected(owner.getType(), 
                        true);
                }
                // This runs for every first thread, whether or not a root-level copy was made.
                thread.getAppContext().setNodeConnected(owner, true);
                owner.owner.getTree().resortNode(owner.getTreeNode());
            }
        }
        finally
        {
            lock.releaseLock();
        }
    }

    protected void onThreadDisconnected(PeerThread thread)
    {
        try
        {
            lock.waitForLock();
            removeThread(thread);
            owner.getTreeModel().
                nodeChanged(owner.getTreeNode());
            // The last thread has gone. The root-level copy is removed first, unless it still
            // holds a live thread of the uid (the copy shares the main pipe, and removing it would
            // close that). If no enabled node exists for the node id, the type is dropped from the
            // app context; otherwise it is only marked disconnected.
            if (getThreadCount() == 0)
            {
                ClientTreeNode sNode = 
                    owner.owner.getRootId();
                ClientTreeNode child = sNode.findChildByType(
                    thread.getNodeId());
                if (child != null && !child.isPresent())
                {
                    owner.owner.removeNode(sNode, child);
                }
                ClientTreeNode srvNode = 
                    owner.owner.findNode(thread.getNodeId());
                // A disabled node is treated as absent, so its type is removed rather than only
                // marked disconnected.
                if (srvNode != null && !srvNode.isEnabled())
                    srvNode = null;
                if (srvNode == null)
                {
                    thread.getAppContext().removeType(owner.getType());
                }
                else
                {
                    thread.getAppContext().setNodeConnected(owner, false);
                    owner.owner.setTypeConnected(owner.getType(), false);
                }
                owner.owner.getTree().resortNode(owner.getTreeNode());
            }
        }
        finally
        {
            lock.releaseLock();
        }
    }

    public PeerThread findAvailableThread()
    {
        PeerThread ret = null;
        synchronized (threads)
        {
            for (int i = 0; i < getThreadCount(); i++)
            {
                ret = getThread(i);
                // Returns the first main-pipe thread that is neither closed nor closing, or null
                // when there is none. getThread, getMainPipe and getPipe all end here.
                if (ret.isMainPipe() && !ret.isClosed() &&
                    !ret.isClosing())
                {
                    return ret;
                }
            }
    
            return null;
        }
    }
    
    public ArrayList getAvailableThreads()
    {
        ArrayList available = new ArrayList();
        PeerThread thread = null;
        synchronized (threads)
        {
            for (int i = 0; i < getThreadCount(); i++)
            {
                thread = getThread(i);
                // Unlike findAvailableThread, this includes main pipes that are still closing;
                // only closed threads are left out.
                if (thread.isMainPipe() && !thread.isClosed())
                {
                    available.add(thread);
                }
            }
        }
        return available;
    }
}
