/*
 * Tracks a task's progress through seven states, 0 to 6, whose numbers also index the messages
 * array, so 4, 5 and 6 mean finished, cancelled and error. Callers drive it through setValue:
 * STATE_START records the start time, STATE_FOUND supplies the total as a Long, and each
 * STATE_PROCESSING call counts one finished unit. getFraction divides units done by the total and
 * clamps the result. getRemainingTime scales elapsed time by the unfinished fraction, and
 * getStatusText and getRemainingText format all of this as text.
 */
package qnext.external.services.lib.progress;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.core.IndexedSetter;

/**
 * The class is to estimate and provide visual information about the task processed.
 */
public class ProgressEstimator implements IndexedSetter 
{

    protected static final boolean tracing = false;
    protected static final long unknownEstimate = -1;
    
    public static final int STATE_START = 0;
    public static final int STATE_ESTIMATING = 1;
    public static final int STATE_FOUND = 2;
    public static final int STATE_PROCESSING = 3;
    
    /**
     * The processing entry is a MessageFormat pattern: {0} is units done, {1} the total and {2}
     * the text from getRemainingText.
     */
    private static final String[] messages = {"Initialization...",  "Estimating...",  "Found: ", "Processing {0} of {1}. Remaining time: {2}.", "Finished.", "Cancelled.", "Error! "};
    private static final String[] unitNames = {"seconds", "minutes", "hours"};

    /**
     * Holds unknownEstimate (-1) until a STATE_FOUND call supplies a Long.
     */
    private long estimate;
    private long startTime = 0;
    private int state = STATE_START;
    private long done = 0;
    private Object data = null;
    
    public ProgressEstimator() 
    {            
        this(unknownEstimate);
    }

    protected ProgressEstimator(long estimate) 
    {            
        this.estimate = estimate;
    }

    protected long getDone() 
    {            
        return done;
    }

    protected long getEstimate() 
    {            
        return estimate;
    }

    protected String getMessage(int arg)
    {                
        return messages[arg];
    }

    protected String getUnitName(int arg)
    {                
        return unitNames[arg];
    }
    
    /**
     * The state and data are stored before validation, so even an unrecognised state number is
     * kept and later makes getStatusText log and return an empty string.
     */
    public void setValue(int newState, Object data)
    {
      this.state = newState;
      this.data = data;
      switch (state)
      {
        case STATE_START: 
            // A repeated start is logged but still resets the start time, which restarts the
            // elapsed-time base.
            if (0 != startTime)
            {
              DebugLog.log("Start is performed already!", DebugLog.ErrorLevel.INFO, true);
            }
            startTime = System.currentTimeMillis();
            break;
            
          case STATE_ESTIMATING: 
            break;
            
          case STATE_PROCESSING: 
            done++; 
            break;
            
          case STATE_FOUND: 
            // Any other payload leaves the previous estimate in place.
            if (data instanceof Long) estimate = ((Long)data).longValue();
            else
            {
              DebugLog.log("Invalid estimated data", DebugLog.ErrorLevel.WARN, true);
            }
            break;
            
          // finished, cancelled, error
          case 4:
          case 5:
          case 6:
           break;
           
          default: DebugLog.log("Invalid progress state: " + state, DebugLog.ErrorLevel.WARN, true);
        }
    }

    public String getStatusText()
    {
        String arg = "";
        switch (state)
        {
            // finished, cancelled
            case 4:
            case 5:
            case STATE_START: 
            case STATE_ESTIMATING: 
                   arg = getMessage(state);
                   break;
                   
            case STATE_FOUND:
                  arg = getMessage(state) + estimate;
                  break;
                  
            case STATE_PROCESSING:
                  // With done 3, estimate 10 and 45 seconds remaining this gives "Processing 3 of
                  // 10. Remaining time: 45 seconds.".
                  arg = MessageFormat.format(getMessage(state), new Object[]{new Long(done), new Long(estimate), getRemainingText()});
                  break;
                  
            // error
            case 6:
                arg = getMessage(state);
                // Only a String payload is appended to "Error! "; other data leaves the plain
                // message.
                if (data instanceof String) arg = arg + (String)data;
                break;
                
           default: DebugLog.log("Invalid progress state: " + state, DebugLog.ErrorLevel.WARN, true);
        }

        return arg;
    }
    
    /**
     * Depending on the progress data returns a fraction of work done.
     * @return value between 0 and 1 (completed).
     */
    public double getFraction() 
    {
      double arg = 0.0d;
      // The unknown-estimate check comes first, so a finished task whose total was never supplied
      // still reports 0.
      if (unknownEstimate == estimate) arg = 0.0d;
      else
      if ((state == 5) || (state == 4) || (state == 6)) arg = 1.0d;
      else
      {
        // An estimate of 0 with work done gives infinity, clamped to 1; 0 done of 0 gives NaN,
        // which passes both clamps unchanged.
        arg = done/ (double)estimate;
        if ((done < 0) || (done > estimate))
        {
          DebugLog.log("Invalid progress data: " + done + '/' + estimate, DebugLog.ErrorLevel.INFO, false);
        }

        if (arg > 1) arg = 1.0d;
        else 
        if (arg < 0) arg = 0.0d;
      }
      return arg;
   }
    
   public String getRemainingText()
   {
     long remaining = getRemainingTime(TimeUnit.SECONDS);       

     // Integer division truncates, so 90 seconds prints "1 minutes" and exactly 3600 seconds
     // prints "60 minutes".
     if (remaining > 3600) return (remaining/3600) + " " + getUnitName(2); 
     else
     if (remaining > 60) return (remaining/60) + " " + getUnitName(1); 
     else return remaining + " " + getUnitName(0);  
   }

   public long getRemainingSeconds() 
   {
     return getRemainingTime(TimeUnit.SECONDS);
   }
    
   public long getRemainingTime(TimeUnit unit)
   {
        long currentTime = System.currentTimeMillis();
        double d = 1 - getFraction();
        // Elapsed time times the unfinished fraction; for example 60 s elapsed at fraction 0.25
        // gives 45 s. If STATE_START was never set, startTime is 0 and the elapsed time counts
        // from the epoch.
        long arg = (long) ( d * (currentTime - startTime));
        return unit.convert(arg, TimeUnit.MILLISECONDS);
   }

   public boolean isFinished()
   {
        return ((state == 5) || (state == 4) || (state == 6));
   }
}
