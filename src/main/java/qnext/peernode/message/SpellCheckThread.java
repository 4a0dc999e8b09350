/*
 * Debounces spell-check requests. request merges ranges while one is pending and restamps the
 * time, and run starts one BackgroundWorker for the merged range once 1000 ms pass with no new
 * request. State is shared through the thread's own monitor, which run holds except while waiting.
 */
package qnext.peernode.message;

public class SpellCheckThread extends Thread
{
    private static final long    CHECK_DELAY_MS = 1000;
    private boolean              pending        = false;
    private long                 lastRequestTime = 0;
    private SpellCheckDocument   document       = null;
    private boolean              stopped        = false;
    private int                  startOffset    = 0;
    private int                  endOffset      = 0;
    protected boolean            checkStarted   = false;

    public SpellCheckThread(InstantMessageWindow iw, SpellCheckDocument document)
    {
        super(MessageNode.threadGroup, "IM SpellCheck: " + iw.getUid());
        setDaemon(true);
        this.document = document;
    }

    protected boolean isPending()
    {
        return pending;
    }

    protected synchronized void clearPending()
    {
        pending = false;
        notifyAll();
    }

    protected synchronized void request(int start, int end)
    {
        if (!pending)
        {
            startOffset = start;
            endOffset = end;
        }
        else
        {
            // While a request is pending the range only grows: {10, 12} followed by {4, 6} gives
            // {4, 12}.
            startOffset = Math.min(startOffset, start);
            endOffset  = Math.max(endOffset, end);
        }

        pending = true;
        lastRequestTime = System.currentTimeMillis();
        notifyAll();
    }

    protected synchronized void cancel()
    {
        stopped = true;
        notifyAll();
    }

    public synchronized void run()
    {
        while (!stopped)
        {
            try
            {
                if (!pending)
                {
                    wait();
                }
                else
                {
                    wait(CHECK_DELAY_MS);
                }
            }
            catch (Exception e)
            {
            }

            // With requests at 0 and 600 ms, the second wakes the wait, which then runs to 1600,
            // when 1000 ms have passed since the last request. checkStarted is only set here, so
            // no second worker starts until something else clears it.
            if (pending && !stopped && System.currentTimeMillis() - lastRequestTime >= CHECK_DELAY_MS && !checkStarted)
            {
                checkStarted = true;
                new BackgroundWorker(document, this, startOffset, endOffset).start();
            }
        }
    }
}
