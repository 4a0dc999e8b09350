package qnext.external.services.base.util.lang.thread.sync;

/**
 * A flag one thread sets when a piece of work is done and another thread reads.
 */
public class DoneFlag
{
    private volatile boolean done;

    public DoneFlag(boolean done)
    {
        this.done = done;
    }

    public void set(boolean done)
    {
        this.done = done;
    }

    public boolean isDone()
    {
        return done;
    }
}
