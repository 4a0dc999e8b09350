/*
 * Replaces the base remaining-time estimate with one measured from per-batch durations. For the
 * first 20 processed units it extrapolates from the time since STATE_FOUND. After that, every 20th
 * unit stores the milliseconds since the previous stored sample in a 10-slot ring buffer. The
 * estimate is then remaining units times a weighted mean duration per unit, with newer batches
 * weighted more. STATE_FOUND must come before processing, because it sets the first tick.
 */
package qnext.external.services.lib.progress;

import java.util.concurrent.TimeUnit;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * The class is to estimate and provide visual information about the task processed.
 */
public class SmoothProgressEstimator extends ProgressEstimator 
{
    private static final boolean verbose = false;

    protected static final long reportInterval = 20; //default notification interval

    private static final boolean enabled = true;

    /**
     * Sums to 112 over 10 slots; the last index pairs with the newest sample, so recent batches
     * weigh 16 and the oldest 4.
     */
    private static final long[] weights = new long[] {4, 4, 8, 8, 8, 16, 16, 16, 16, 16};
   
    private static final long totalWeight;
    private static final int sampleCount;
    
    /**
     * Field initialisers run after the static block, so sampleCount is already 10 here.
     */
    private final RingBuffer samples = new RingBuffer(sampleCount);
    private long filled;
    private long firstSpan;
    private double rate, interval;
    private long lastTick;
    

    static
    {
       long arg = 0;
       for(int index = 0; index < weights.length; index++)
       {
          arg = arg + weights[index];
       }
       totalWeight = arg;
       sampleCount = weights.length;
    
    }
    
    public SmoothProgressEstimator() 
    {            
    }

    protected SmoothProgressEstimator(long estimate) 
    {            
        super(estimate);
    }

   @Override
   public void setValue(int newState, Object data)
    {
        // The superclass runs first, so getDone() below already includes the current unit.
        super.setValue(newState, data);

        switch (newState)
        {
            
            case STATE_FOUND:
                 if (0 != lastTick)
                 {
                    DebugLog.log("Estimated is performed already!", DebugLog.ErrorLevel.INFO, true);
                 }
                 lastTick = System.currentTimeMillis();
                 break;
                 
            case STATE_PROCESSING:
                // For units 1 to 19, firstSpan is the time since STATE_FOUND; lastTick is not
                // moved, so the first stored sample, at unit 20, also spans back to STATE_FOUND.
                if (getDone() < reportInterval)
                {
                    //estimation based on first several iterations
                    firstSpan = System.currentTimeMillis() - lastTick;
                    break;
                }
                else
                if (0 == getDone() % reportInterval)
                {
                    long time = System.currentTimeMillis();
                    long numMillis = time - lastTick;
                    lastTick = time;

                    if (filled < sampleCount)
                    {
                        //the buffer is not full yet
                        filled++;
                    }
                    samples.add(numMillis);
                    // This flag is true while the buffer is partly filled; then interval is
                    // weighted over the same slots as rate, so rate/interval still gives time per
                    // unit. For example, one 2000 ms sample gives rate 16*2000/112 ≈ 285.7 and
                    // interval 16*20/112 ≈ 2.857, which is 100 ms per unit.
                    boolean exactInterrval = (sampleCount != filled);
                    double arg = 0;
                    double brg = 0; //interval case
                    if (!exactInterrval)
                    {
                        interval = reportInterval;
                    }
                    // Walks from the newest logical slot down over only the filled slots, so empty
                    // slots never enter the sums.
                    for (int index = sampleCount - 1; index >= sampleCount - filled; index--)
                    {//depending on how much filled
                        long delta = weights[index]*samples.get(index);
                        arg = arg + (double)delta;
                        if (exactInterrval)
                        {
                            delta = weights[index]*reportInterval;
                            brg = brg + (double)delta;    
                        }
                    }
                    rate = arg/totalWeight;
                    if (exactInterrval)
                    {
                        interval = brg/totalWeight;
                    }

                    // Forcing a tiny nonzero interval keeps the division in getRemainingTime
                    // defined; with a zero rate the estimate then comes out as 0.
                    if ((0 == rate) || (0 == interval))
                    {
                        DebugLog.log("Error in the measurements", DebugLog.ErrorLevel.INFO, true);
                        interval = 0.0001; 
                    }
                }
                break;
        }
    }
    
    

    /*Approximate remaining time estimation based on a weighted sum of the
     *latest samples kept in the RingBuffer; later samples carry larger weights.
     */
    @Override
    public long getRemainingTime(TimeUnit unit)
    {
        long results;
        long arg = getEstimate() - getDone();
        // With no units done there is nothing to divide by, so the base estimate is used.
        if ( 0 == getDone()) return super.getRemainingTime(unit);
        if (!enabled || (getDone() < reportInterval))
        {
            // Linear extrapolation; for example 5 of 100 done in a 1000 ms firstSpan gives
            // 95*1000/5 = 19000 ms.
            results = ( arg * firstSpan)/getDone(); 
        }
        else
        {
            // Remaining units times the weighted milliseconds per batch, divided by units per
            // batch.
            results = (long)((double)arg * rate / interval);
        }
        return unit.convert(results, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Fixed-size ring where add overwrites the oldest value; get(0) returns the oldest value and
     * get(size-1) the newest, because head always points at the next slot to be written.
     */
    private static class RingBuffer
    {
      private final long[] values;
      private int head; 
      
      public RingBuffer(int size)
      {
         values = new long[size];
         // Starting at the last slot makes the first add land where get(size-1) reads it while
         // head is 0.
         head = values.length - 1;
      }
     
      public void add(long val)
      {
         final long[] loc = values;
         loc[head] = val;
         head++;
         if (head == loc.length) head = 0;
      }

      public long get(int arg)
      {
         final long[] loc = values;
         int index = arg + head;
         // Both arg and head are below the length, so one subtraction is enough to wrap.
         if (index >= loc.length) index = index - loc.length; 
         
         return loc[index];
      }

      @Override
      public String toString()
      {
         StringBuffer buffer = new StringBuffer(" ");  
         for (int index = 0; index < values.length; index++) buffer.append(get(index)).append(", ");
         
         return buffer.toString();
      }
    }
 }
