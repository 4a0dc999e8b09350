/*
 * Wraps a Callable in a FutureTask that carries an absolute trigger time in milliseconds, which
 * lets it stand in a delay-ordered queue as a ScheduledFuture. A relative time is added to the
 * current clock when the task is built. A global sequence number breaks ties, so tasks with the
 * same trigger time order by creation. The CancelToken methods map to FutureTask's own
 * cancellation.
 */
package qnext.external.services.lib.progress.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import qnext.external.services.lib.core.CancelToken;
import qnext.external.services.lib.external.util.TimeFormat;

/**
 * The class is a basic class for the tasks that have to be done as a schedule.
 */
public class ScheduledTask extends FutureTask implements ScheduledFuture, CancelToken
{
    protected static final boolean flag = false;
    private final long triggerTime;
    private final Callable callable;
            
    /**
     * Shared by all instances; getAndIncrement gives each task a distinct number even when tasks
     * are built on several threads.
     */
    private static final AtomicLong sequence = new AtomicLong(0L);
    private final long sequenceNumber;
    
    public ScheduledTask(Callable callable, long triggertime, boolean relative)
    {
        super(callable);
        this.callable = callable;
        // When relative is true, triggertime is an offset in milliseconds from now; otherwise it
        // is an epoch-millisecond time.
        if (true == relative) this.triggerTime = now() + triggertime;
        else this.triggerTime = triggertime;        
        this.sequenceNumber =  sequence.getAndIncrement();
    }
    
    protected final static long now()
    {
        return System.currentTimeMillis();
    }

    public long getDelay(TimeUnit unit) 
    {
        // Becomes zero or negative once the trigger time has passed, which is when a delay queue
        // releases the task.
        return unit.convert(triggerTime - now(), TimeUnit.MILLISECONDS);
    }
    
    public int compareDelayed(Delayed other) 
    {
        if (other == this) return 0;
        // Comparing with any other Delayed type throws ClassCastException.
        ScheduledTask that = ((ScheduledTask)other);
        long diff = (triggerTime - that.triggerTime);
        
        if (diff < 0) return -1;
        else if (diff > 0) return 1;
        else if (sequenceNumber < that.sequenceNumber) return -1;
        else return 1;
    }

   @Override
   public String toString()    
   {
       return "Time: " + TimeFormat.format(triggerTime) + "; done: " + isDone() + "; cancel: " + wasCancelled() + "; callable: " + callable.toString();
    }    

    /**
     * Passing true lets cancellation interrupt the thread if the task is already running.
     */
    public void cancel(){cancel(true);}
    @Override
    public boolean cancel(boolean cancel){return super.cancel(cancel);}
    public boolean wasCancelled(){return super.isCancelled();}
    public int compareTo(Object object){return compareDelayed((Delayed)object);}
}
