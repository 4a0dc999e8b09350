package qnext.client.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ThrottledWriter extends Thread {
  private static final long SLEEP_THRESHOLD_MS = 40;
  private static final long SLEEP_MARGIN_MS = 20;
  
  // Bytes per second, threshold (throttle), and if active
  
  private int rateLimit = 10 * 1024;
  private boolean throttled;
  private boolean stopped = false;
  
  // Pending data request list, contains info on PENDING writes.
  
  private List pending = new ArrayList();
  
  public ThrottledWriter(ThreadGroup group, String name) {
    super(group, name);
    this.setDaemon(true);
    this.start();
  }
  
  public boolean isThrottled() {
    return throttled;
  }
  
  public void setThrottled(boolean throttled) {
    this.throttled = throttled;
  }
  
  public int getRateLimit() {
    return rateLimit;
  }
  
  public void setRateLimit(int rateLimit) {
    this.rateLimit = rateLimit;
  }

  public boolean isEnabled() { return isThrottled(); }
  public void setEnabled(boolean enabled) { setThrottled(enabled); }
  public int getLimit() { return getRateLimit(); }
  public void setLimit(int limit) { setRateLimit(limit); }
  
  private class WriteRequest {
    private OutputStream stream;
    private byte[] buffer;
    private int offset;
    private int remaining;
    private boolean done = false;
    private IOException error = null;
    
    public WriteRequest(OutputStream stream, byte[] buffer, int offset, int remaining) {
      super();
      
      this.stream = stream;
      this.buffer = buffer;
      this.offset = offset;
      this.remaining = remaining;      
    }
  }
  
  private synchronized void enqueue(WriteRequest request) {    
    pending.add(request);
    notifyAll();
    
    // Once the operation is done, the monitor should be notified by the client and we continue
    boolean interrupted = false;
    while (!request.done) {
      try { wait(); } catch (InterruptedException err) { interrupted = true; }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
  }
  
  public void writeThrottled(OutputStream out, byte buffer[], int offset, int length, boolean allowThrottle) throws IOException {
    if (!throttled || !allowThrottle) {
      out.write(buffer, offset, length);
      
    } else {
      WriteRequest request = new WriteRequest(out, buffer, offset, length);
      enqueue(request);
      if (request.error != null) {
        throw request.error;
      }
    }    
  }
  
  public void writeThrottled(OutputStream out, byte buffer[], boolean allowThrottle) throws IOException {
    this.writeThrottled(out, buffer, 0, buffer.length, allowThrottle);    
  }
  
  @Override
  public synchronized void run() {
    int nextIndex = 0;
    WriteRequest current = null;
    
    for (;;) {
      // Sleep if no messages are pending
      if (pending.size() == 0) {
        try { wait(); } catch (InterruptedException err) { }
      } else {
        
        // If we exited the queue, cycle again
        if (nextIndex >= pending.size()) nextIndex = 0;
        
        current = (WriteRequest) pending.get(nextIndex++);
        try {
          
          // Write the next 'packet' (depending on setting), then wait out
          // the remainder of its time slot.
          
          long start = System.currentTimeMillis();
          int bytes = Math.min(rateLimit, current.remaining);
          
          current.stream.write(current.buffer, current.offset, bytes);
          current.offset += bytes;
          current.remaining -= bytes;
          
          // Timeout whatever bandwidth is left over after this packet.
          
          long ideal = Math.max(1000L * bytes / rateLimit - SLEEP_MARGIN_MS, 0);
          long timeToWait = ideal - (System.currentTimeMillis() - start);
          
          while (timeToWait > SLEEP_THRESHOLD_MS) { 
            try { 
              wait(timeToWait); 
            } catch (InterruptedException err) {
            } 
            
            timeToWait = ideal + start - System.currentTimeMillis();
          }
          
          // Mark done for this item, let calling thread continue     
          if (current.remaining == 0) {
            current.done = true;
          }
        
        // Mark this request failed on any problem, then release it.
        
        } catch (IOException err) {
          current.error = err;
          current.done = true;
          
        } catch (Throwable err) {      
          err.printStackTrace();
          current.error = new IOException(String.valueOf(err));
          current.done = true;
          
        } finally {   
          if (current.done) {
            nextIndex--;
            pending.remove(current);
            notifyAll();
          }          
        }
      }
    }
  }
}
