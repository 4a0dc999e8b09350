/*
 * Runs a loop that tells the given node's event list it changed, advances a phase counter that
 * cycles 0 to 5, and sleeps, until requestStop sets the flag.
 */
package qnext.client.user;

/**
 * Notifies the node's event list every 220 ms until asked to stop.
 */
public final class HeartbeatThread extends Thread
{
    private static final int SLEEP_MS = 220;
    private static final int PHASE_COUNT = 6;
    private int phase = 0;
    private ClientTreeNode node = null;
    /**
     * volatile so a requestStop from another thread is seen by the loop check; the loop ends after
     * at most one more sleep.
     */
    private volatile boolean stopRequested = false;


    protected HeartbeatThread(ClientTreeNode node)
    {
        this.node = node;
    }


    protected void requestStop()
    {
        stopRequested = true;
    }


    protected int getPhase()
    {
        return phase;
    }


    public void run()
    {
        while (!stopRequested)
        {
            node.childList.notifyChanged();
            // phase runs 1, 2, 3, 4, 5, 0, so getPhase always returns 0 to 5.
            if (++phase == PHASE_COUNT) phase = 0;
            synchronized (this)
            {
                try
                {
                    sleep(SLEEP_MS);
                }
                catch (InterruptedException e)
                {
                    // Interrupted
                }
            }
        }
    }
}
