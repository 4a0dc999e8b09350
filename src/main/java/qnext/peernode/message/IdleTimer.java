/*
 * Tracks whether the user is typing: touch() records the time and starts a timeout thread if none
 * runs, and that thread tells the window typing started once, then tells it typing stopped when
 * 2000 ms pass without a touch. Fields change under the IdleTimer's lock, while the listener is
 * called outside it. deactivate cancels and forgets the thread, so the next touch starts a fresh
 * one.
 */
package qnext.peernode.message;

public class IdleTimer
{
    private static final int            TIMEOUT_MS   = 2000;
    private TimeoutThread               timeoutThread = null;
    private long                        lastActivity = 0;
    private InstantMessageWindow        listener     = null;
    private boolean                     active       = false;

    public IdleTimer(InstantMessageWindow listener)
    {
        this.listener = listener;
    }

    protected void touch()
    {
        synchronized (this)
        {
            lastActivity = System.currentTimeMillis();
            if (timeoutThread == null)
            {
                timeoutThread = new TimeoutThread();
                timeoutThread.start();
            }
        }
    }

    private void clearThread()
    {
        synchronized (this)
        {
            timeoutThread = null;
        }
    }

    private void notifyActive()
    {
        synchronized (this)
        {
            if (active) return;
            active = true;
        }
        listener.setTypingState(true);
    }

    protected void deactivate()
    {
        synchronized (this)
        {
            if (!active) return;
            if (timeoutThread != null)
            {
                timeoutThread.cancel();
            }
            active = false;
        }
        listener.setTypingState(false);
    }

    private class TimeoutThread extends Thread
    {
        private volatile boolean cancelled = false;

        private void cancel()
        {
            this.cancelled = true;
            clearThread();
        }

        public synchronized void run()
        {
            notifyActive();

            for (;;)
            {
                // Recomputed on each wake-up, so later touches push the deadline back: touches at
                // 0 and 1500 ms wait until 2000, then 1500 more, ending at 3500.
                long waitTime = lastActivity + TIMEOUT_MS - System.currentTimeMillis();
                if (waitTime <= 0)
                {
                    break;
                }

                try
                {
                    wait(waitTime);
                }
                catch (InterruptedException e)
                {
                }
            }

            // A thread cancelled by an outside deactivate ends without reporting idle a second
            // time.
            if (!cancelled)
            {
                deactivate();
            }
        }
    }
}
