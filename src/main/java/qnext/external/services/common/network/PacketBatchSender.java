/*
 * Worker thread that gathers packets from enqueue and hands each batch to an ObjectListener sink
 * as one byte array. A batch goes out once 30 ms have passed since its first packet or 100 packets
 * are waiting, whichever comes first, and it never holds more than 100 packets. All shared state
 * is guarded by lock: run waits on it, and enqueue and shutdown wake it. setSink must be called
 * before the first batch is sent, and shutdown stops the loop and drops anything still queued.
 */
package qnext.external.services.common.network;

import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.common.data.packet.PacketBase;
import qnext.external.services.develop.diagnostics.DebugLog;

public class PacketBatchSender extends Thread
{
    private static final boolean DEBUG = false;

    private List pending;

    protected Object lock = new Object();

    /**
     * Start time of the current pending list; only enqueue sets it, when it creates a new list.
     */
    private long firstQueuedTime = 0;

    private static final long MAX_DELAY_MS = 30;

    private static final int MAX_BATCH_SIZE = 100;

    private boolean running = true;

    private boolean serverSide = false;

    private ObjectListener sink;

    public PacketBatchSender(boolean serverSide)
    {
        this.serverSide = serverSide;
    }

    public boolean isRunning()
    {
        return this.running;
    }

    public void setRunning(boolean running)
    {
        this.running = running;
    }

    public void setSink(ObjectListener s)
    {
        this.sink = s;
    }

    /**
     * Drops the packet once running is false. A null pending list means no batch is open, so this
     * packet starts one and fixes its start time.
     */
    public void enqueue(PacketBase p)
    {
        synchronized (lock)
        {
            if (false == this.running)
            {
                return;
            }

            if (null == this.pending)
            {
                this.pending = new LinkedList();
                this.firstQueuedTime = System.currentTimeMillis();
            }
            this.pending.add(p);

            notifyWaiters();
        }
    }

    protected void notifyWaiters()
    {
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }

    /**
     * Hook for subclasses: returning false makes run skip the wait for a first packet and go
     * straight on to onIdle.
     */
    protected boolean canWait()
    {
        return true;
    }

    /**
     * Called on every pass of run, outside the lock, before a batch is taken.
     */
    protected void onIdle()
    {

    }

    public void run()
    {
        List aList = null;

        while (true == this.running)
        {
            synchronized (lock)
            {
                while (true == this.isRunning() && null == this.pending && canWait())
                {
                    try
                    {
                        lock.wait();
                    }
                    catch (InterruptedException ex)
                    {
                        DebugLog.logThrowable(ex);
                    }
                }

                if (null != this.pending)
                {
                    long delta = System.currentTimeMillis() - this.firstQueuedTime;
                    int batchSize = this.pending.size();

                    // Waits out the rest of the 30 ms window and wakes early on each enqueue to
                    // re-check the size. For example, with the first packet 12 ms old and 40
                    // waiting, it waits up to 18 ms.
                    while (delta < MAX_DELAY_MS && batchSize < MAX_BATCH_SIZE)
                    {
                        try
                        {
                            lock.wait(MAX_DELAY_MS - delta);
                        }
                        catch (InterruptedException ex)
                        {
                            DebugLog.logThrowable(ex);
                        }

                        delta = System.currentTimeMillis() - this.firstQueuedTime;
                        batchSize = this.pending.size();
                    }
                }
            }

            if (false == isRunning())
            {
                break;
            }

            this.onIdle();

            if (null != this.pending)
            {
                // Create batch and send
                synchronized (lock)
                {
                    int psize = this.pending.size();

                    // Takes the first 100 packets and keeps the rest as the next pending list
                    // without resetting firstQueuedTime. So 250 packets go out as 100, 100 and 50,
                    // the last about 30 ms after the very first packet.
                    if (PacketBatchSender.MAX_BATCH_SIZE < psize)
                    {
                        List sub = this.pending.subList(0, PacketBatchSender.MAX_BATCH_SIZE);
                        aList = new LinkedList();
                        aList.addAll(sub);

                        sub = this.pending.subList(PacketBatchSender.MAX_BATCH_SIZE, psize);

                        if (0 == sub.size())
                        {
                            this.pending = null; // done
                        }
                        else
                        {
                            this.pending = new LinkedList();
                            this.pending.addAll(sub);
                        }
                    }
                    else
                    {
                        aList = this.pending;
                        this.pending = null;
                    }
                }

                // Sent outside the lock, so enqueue is not blocked while the batch is serialized
                // and delivered.
                this.sendBatch(aList);
            }
        }
    }

    protected void sendBatch(List pending)
    {
        byte[] buf = null;
        int sz = pending.size();

        buf = PacketBase.packetsToByteArray(pending);

        this.sink.onObject(buf);
    }

    /**
     * Clears running, then keeps notifying and waiting 10 ms until the thread has ended, so a
     * thread blocked in either wait wakes and sees the flag. Packets still pending are discarded,
     * not sent.
     */
    public void shutdown()
    {
        synchronized (lock)
        {
            this.running = false;
        }

        while (true == this.isAlive())
        {
            synchronized (lock)
            {
                lock.notifyAll();

                try
                {
                    lock.wait(10);
                }
                catch (InterruptedException ex)
                {
                    DebugLog.logThrowable(ex);
                }
            }
        }

        if (null != this.pending)
        {
            this.pending.clear();
            this.pending = null;
        }
    }
}
