/*
 * A daemon thread, started by its constructor, that works through a list of PeerNodeClient objects
 * one at a time. For each client that is present, it asks one available peer thread to send its
 * avatar. enqueue and run both lock the spooler, and run gives up that lock while it waits. A new
 * list abandons any unfinished one: enqueue raises resetRequested and waits until run has dropped
 * the old list and cleared busy.
 */
package qnext.client.user;

import java.util.ArrayList;

import qnext.client.server.PeerThread;

public class DescriptionSpooler extends Thread
{

    private static final int MAX_WAIT_MS = 5000;
    private static final int BUSY_WAIT_MS = 20;
    private boolean busy;
    private boolean resetRequested;
    private ArrayList pending;
    private boolean forceRefresh;
    private boolean refreshPending;

    public DescriptionSpooler(ThreadGroup group)
    {
        super(group, "Peer Description Spooler");
        busy = false;
        resetRequested = false;
        pending = null;
        forceRefresh = false;
        refreshPending = false;
        setDaemon(true);
        start();
    }

    /**
     * The list is handed over, not copied, and run empties it with remove(0). An empty list throws
     * nothing here but sends nothing.
     */
    public synchronized void enqueue(ArrayList clients, boolean force)
    {
        waitUntilIdle();
        pending = clients;
        forceRefresh = force;
        if(force && clients.size() > 0)
            refreshPending = true;
        notifyAll();
    }

    /**
     * enqueue holds the lock when it calls this, so wait() releases it and run can discard the old
     * list. That happens when run next wakes, at the latest after its timed wait.
     */
    private void waitUntilIdle()
    {
        if(!busy)
            return;
        do
        {
            if(!busy)
                break;
            resetRequested = true;
            notifyAll();
            try
            {
                wait();
            }
            catch(InterruptedException e) { }
        } while(true);
    }

    public synchronized void run()
    {
        do
        {
            // A pending reset discards the rest of the previous batch before any further client is
            // handled.
            if(resetRequested)
                pending = null;
            boolean clear = true;
            boolean sent = false;
            if(pending != null)
            {
                if(pending.size() > 0)
                {
                    busy = true;
                    PeerNodeClient client = (PeerNodeClient)pending.get(0);
                    pending.remove(0);
                    if(client.isPresent())
                    {
                        PeerThread thread = client.presence.findAvailableThread();
                        if(thread != null)
                        {
                            // The refresh flag requests a forced send for every client of a forced
                            // batch until that batch drains.
                            thread.sendAvatar(forceRefresh || refreshPending);
                            sent = true;
                        }
                    }
                    if(pending.size() == 0)
                        refreshPending = false;
                }
                clear = pending.size() == 0;
            }
            if(clear)
            {
                resetRequested = false;
                busy = false;
            }
            try
            {
                // After a send, the thread pauses 5000 ms when a forced refresh is active and
                // otherwise 20 ms before the next client. When idle, it waits with no timeout
                // until enqueue notifies it.
                boolean needsRefresh = forceRefresh || refreshPending ? true : false;
                // while busy, skipped clients are drained without waiting
                if(!busy || sent)
                {
                    notifyAll();
                    wait(busy ? ((long) (needsRefresh ? 5000 : 20)) : 0L);
                }
            }
            catch(InterruptedException e) { }
        } while(true);
    }
}
