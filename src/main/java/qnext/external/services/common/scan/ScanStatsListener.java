/*
 * Counts file events reported by the background scanner and logs them at rising levels of detail.
 * scanStarting resets the counters and notes the time. Each add, change or remove event bumps its
 * counter and is passed to onFileEvent for subclasses. scanEnding logs the duration, the totals
 * and a memory status. The counters are plain fields with no synchronization.
 */
package qnext.external.services.common.scan;

import com.zalrelix.filescan.BackgroundFileListener;

import java.io.PrintStream;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.TimeFormat;
import qnext.external.services.lib.external.util.dispose.Disposer;

public class ScanStatsListener
  implements BackgroundFileListener
{

  /**
   * Same setting as FileScanManager: level 1 logs scan start, end and memory, level 2 adds each
   * path and its length range, and level 3 adds file set boundaries.
   */
  private static final int logLevel      = DebugLog.getInt( "TraceBackgrScanLevel", 0 );
  private static final boolean verbose = true;

  private final PrintStream output; 

  /**
   * Zero means no start time is known; it is set only when scanStarting logs, and otherwise
   * scanEnding omits the duration.
   */
  private long   scanStartTime;
  /**
   * Counts recordPath calls, which happen only at level 2 or higher, so it stays 0 below that.
   */
  private long   iterations;
  private long   added;
  private long   changed;
  private long   removed;

  /**
   * Meaningful only after scanStarting has reset them at level 2; before that minLen is 0 and no
   * path length lowers it.
   */
  private int    minLen; // Extended
  private int    maxLen; // mode info





  public ScanStatsListener()
  {
    this( System.out );
  } //ScanStatsListener



  public ScanStatsListener( final PrintStream output )
  {
    scanStartTime = 0;
    this.output = output;
  } //ScanStatsListener



  public void fileChanged( String path )
  {
    // Counters are bumped at every log level; only the path line depends on the level.
    ++changed;
    if( logLevel >= 2 )
      recordPath( "* fileChanged", path );
    onFileEvent( path );
  } //fileChanged



  public void fileAdded( String path )
  {
    ++added;
    if( logLevel >= 2 ) 
      recordPath( "+ fileAdded", path );
    onFileEvent( path );
  } //fileAdded



  public void fileRemoved( String path )
  {
    ++removed;
    if( logLevel >= 2 ) 
      recordPath( "- fileRemoved", path );
    onFileEvent( path );
  } //fileRemoved



  public void scanStarting()
  {
    // Counters are reset before the memory dump, and the start time is taken after it, so the
    // dump's garbage collection is not part of the measured duration.
    resetCounters();
    if( logLevel >= 1 )
    {
      dumpStats( output );
      scanStartTime = System.currentTimeMillis();
      log( "-> scanStarting on: " + TimeFormat.format( scanStartTime ) );
    }
  } //scanStarting



  public void scanEnding()
  {
    if( logLevel >= 1 )
    {
      // Example: a start of 1000 and an end of 1450 log duration=450 ms.
      if( 0 != scanStartTime )
      {
        final long scanEndTime = System.currentTimeMillis();
        log( "<- scanEnding on: " + TimeFormat.format( scanEndTime ) +
                "; duration=" + (scanEndTime - scanStartTime ) + " ms" );
      }
      else
        log( "<- scanEnding on: " + TimeFormat.formatNow() );
      log( toString() );
      dumpStats( output );
      log( "===============================" );
    }
  } //scanEnding



  public void scanReset()
  {
    if( logLevel >= 1 )
      log( "! scanReset" );
  } //scanReset



  public void fileSetStarting( String setName )
  {
    if( logLevel >= 3 )
      log( "Set ->: " + setName );
  } //fileSetStarting



  public void fileSetEnding( String setName )
  {
    if( logLevel >= 3 )
      log( "Set <-: " + setName );
  } //fileSetEnding



  public String toString()
  {
    final String range =
      logLevel >= 2 ? "; MinLen=" + minLen + "; MaxLen=" + maxLen : "";
    return "Background File Listener: Iterations=" + iterations +
                                    "; Added="      + added +
                                    "; Removed="    + removed +
                                    "; Changed="    + changed +
                                    range;
  } //toString



  public long getChangeCount()
  {
    // Sum since the last scanStarting, not cleared at scanEnding, so it can be read after a pass;
    // 3 added, 1 changed and 2 removed give 6.
    return added + changed + removed;
  } //getChangeCount



  // Override this method for process change events
  protected void onFileEvent( String path )
  {
  } //onFileEvent



  private static final void dumpStats( final PrintStream stream )
  {
    if( logLevel >= 1 )
    {
      if( verbose )
      {
        // Requests a collection and yields before the memory status is read.
        System.gc();
        Thread.yield();
        stream.println( Disposer.memoryStatus() );
      }
    }
  } //dumpStats



  private final void log( final String message )
  {
    // A null output silences these messages.
    if( logLevel >= 1 && null != output )
      output.println( message );
  } //log



  private final void resetCounters()
  {
    iterations = 0;
    added = 0;
    changed = 0;
    removed = 0;
    scanStartTime = 0;
    if( logLevel >= 2 )
    {
      // 0x7FFFFFFF is Integer.MAX_VALUE, so the first path length always replaces it.
      minLen = 0x7FFFFFFF;
      maxLen = 0;
    }
  } //resetCounters



  private final void recordPath( final String prefix, final String path )
  {
    // Counts the event even though the log line and length tracking below are guarded by the level
    // again.
    ++iterations;
    if( logLevel >= 2 )
    {
      log( prefix + " " + path );
      final int length = path.length();
      if( length < minLen )
        minLen = length;
      if( length > maxLen )
        maxLen = length;
    }
  } //recordPath


}
