/*
 * Manages one background file scanner over a root path. It keeps a set of path filters keyed by
 * File, delays between files, filters and passes, and a ready, started or closed state. Filters
 * and delays are stored here and copied into every scanner, so when startScanner replaces a closed
 * or interrupted scanner, the new one gets the same setup. revalidate decides from the pass delay
 * and the filter count whether the scanner should run, then starts or closes it. Scanner
 * transitions synchronize on this object, and the filter map has its own lock.
 */
package qnext.external.services.common.scan;

import com.zalrelix.filescan.BackgroundFileListener;
import com.zalrelix.filescan.BackgroundFileScanner;
import com.zalrelix.filescan.BackgroundFilter;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.TimeFormat;
import qnext.external.services.lib.external.util.DesktopSupport;

public class FileScanManager
{

  /**
   * Read once at class load from the TraceBackgrScanLevel setting, default 0; level 1 or higher
   * enables every trace message here and the detailed toString.
   */
  private static final int    traceLevel        = DebugLog.getInt( "TraceBackgrScanLevel", 0 );

  private static final boolean traceEnabled       = true;
  private static final boolean logEnabled         = true;

  /**
   * Also replaces a zero or negative passDelay when delays are applied to the scanner.
   */
  private   static final long defaultPassDelay   = 60 * 60 * 1000;    // 1 hour

  /**
   * Floor for fileDelay: setDelays raises any smaller value to this.
   */
  private   static final long defaultFileDelay   = 20;                // At least 20ms
  
  // Regular options

  private BackgroundFileScanner scanner;
  /**
   * Holds the single constructor pattern; every filter is built with this same array.
   */
  private final String patterns[ ];

  private final String rootPath;

  private final BackgroundFileListener listener;
  /**
   * Maps each File from toFile to its filter; File.equals compares pathnames, so a String and a
   * File with the same path share one entry.
   */
  private final HashMap filters = new HashMap();

  private long fileDelay   = defaultFileDelay;
  private long filterDelay =         0;
  /**
   * Not clamped: a negative value makes startScanner refuse to start and revalidate close the
   * scanner, while applyDelays gives the scanner the default instead.
   */
  private long passDelay   = defaultPassDelay;

  private static final int STATE_READY   = 1;
  private static final int STATE_STARTED = 2;
  private static final int STATE_CLOSED  = 3;

  /**
   * Besides createScanner's reset to ready, only startScanner and closeScanner change it; volatile
   * makes the latest value visible to unsynchronized reads.
   */
  private volatile int state = STATE_READY;



  public FileScanManager( final String rootPath,
                          final BackgroundFileListener listener,
                          final String pattern )
  {
    this.rootPath = rootPath;
    patterns = new String[]{ pattern };
    this.listener = listener;
    if( traceEnabled & traceLevel >= 1 )
      DebugLog.logDefault( "Construct scanner. Pattern: " + pattern );
    // The scanner exists from construction, with delays applied but no filters and not started.
    createScanner();
  } //FileScanManager



  public final synchronized void setDelays( final long fileDelay,
                                            final long filterDelay,
                                            final long passDelay )
  {
    // Example: setDelays(5, -3, 0) stores 20, 0 and 0; applyDelays then gives the scanner a
    // 3,600,000 ms pass delay while passDelay stays 0, which revalidate still treats as runnable.
    this.fileDelay   = fileDelay   > defaultFileDelay ? fileDelay   : defaultFileDelay;
    this.filterDelay = filterDelay > 0                ? filterDelay : 0;
    this.passDelay   = passDelay;
    // Applied to the current scanner at once and kept for any scanner createScanner makes later.
    applyDelays();
  } //setDelays



  private final void applyDelays()
  {
      scanner.setDelayBetweenFiles( fileDelay );
      scanner.setDelayBetweenFilters( filterDelay );
      if( passDelay > 0 )
        scanner.setDelayBetweenPasses( passDelay );
      else // One hour
        scanner.setDelayBetweenPasses( defaultPassDelay );
      if( traceEnabled & traceLevel >= 1 )
        DebugLog.logDefault( "Scanner set delays: files=" + scanner.getDelayBetweenFiles() + "; " +
                             "filters=" + scanner.getDelayBetweenFilters() + "; " +
                             "passes="  + scanner.getDelayBetweenPasses() );
  } //applyDelays



  private final File toFile( final Object item )
    throws ClassCastException
  {
      // A String becomes a File; a null item matches neither branch and also gets the exception.
      if( item instanceof String )
        return new File( (String) item );
      if( item instanceof File )
        return (File) item;

      throw(new ClassCastException( "Invalid item type: " + item ));
  } //toFile



  public void addFilter( final Object item )
  {
    final File file = toFile( item );
    // The filter is built before the lock, even when the file is already present and the filter is
    // then discarded.
    final BackgroundFilter filter = new BackgroundFilter( file.getPath(), patterns, true );
    synchronized( filters )
    {
      if( null == filters.get( file ) )
      {
        // Adding a filter does not start the scanner; revalidate does that.
        scanner.addFileFilter( filter );
        filters.put( file, filter );
        if( traceEnabled & traceLevel >= 1 )
          DebugLog.logDefault( "Add filter: " + file );
      }
      else
         DebugLog.log( "Filter is already added: " + file, DebugLog.Level.INFO, false );
    }
  } //addFilter



  public final void addFilters( final Collection collection )
  {
    // An item of another type stops the loop with ClassCastException; items before it stay added.
    for( Object item : collection )
      addFilter( item );
  } //addFilters


  
  public void removeFilter( final Object item )
  {
    final File file = toFile( item );
    synchronized( filters )
    {
      final BackgroundFilter filter = (BackgroundFilter) filters.get( file );
      // An unknown file is only logged, so a second removal of the same file changes nothing.
      if( null != filter )
      {
        scanner.removeFileFilter( filter );
        filters.remove( file );
        if( traceEnabled & traceLevel >= 1 )
          DebugLog.logDefault( "Remove filter: " + file );
      }
      else
         DebugLog.log( "Cannot find filter for removing: " + file, DebugLog.Level.INFO, false );
    }
  } //removeFilter



  public final void removeFilters( final Collection collection )
  {
    for( Object item : collection )
      removeFilter( item );
  } //removeFilters



  private final synchronized void createScanner()
  {
    // A new scanner begins in the ready state and receives the stored delays and every stored
    // filter, so replacing it loses no configuration.
    scanner = new BackgroundFileScanner( listener, rootPath );
    state = STATE_READY;
    if( traceEnabled & traceLevel >= 1 )
      DebugLog.logDefault( "Create scanner: " + scanner.hashCode() );
    applyDelays();
    synchronized( filters )
    {
      for( Iterator i = filters.values().iterator(); i.hasNext(); )
        scanner.addFileFilter( (BackgroundFilter) i.next() );
    }
  } //createScanner



  public final synchronized void startScanner()
    throws IllegalStateException
  {
    // A negative pass delay leaves the state and the scanner unchanged.
    if( passDelay < 0 )
    {
      DebugLog.log( "Scanned cannot be started with negative delay between passes: " + passDelay, DebugLog.Level.INFO, true );
      return;
    }
    // Starting a running scanner restarts it: closing sets the closed state, which forces a fresh
    // scanner below.
    if( STATE_STARTED == state )
      closeScanner();
    // A closed or interrupted scanner is never started again; a ready, uninterrupted one is
    // started as is.
    if( STATE_READY != state || scanner.isInterrupted() )
    	createScanner();
    scanner.start();
    state = STATE_STARTED;
    if( traceEnabled & traceLevel >= 1 )
      DebugLog.logDefault( "Start scanner: " + scanner.hashCode() + "; " +
                           "delays: files=" + scanner.getDelayBetweenFiles() + "; " +
                           "filters=" + scanner.getDelayBetweenFilters() + "; " +
                           "passes="  + scanner.getDelayBetweenPasses() );
  } //startScanner



  public final synchronized void closeScanner()
  {
    // Only a started scanner is closed, so calling this on a ready or closed one only traces.
    if( STATE_CLOSED == state || STATE_READY == state )
    {
      if( traceEnabled & traceLevel >= 1 )
        DebugLog.logDefault( "Scanner is already closed: " + this );
    }
    else
    {
      if( traceEnabled & traceLevel >= 1 )
        DebugLog.logDefault( "Request close scanner: " + scanner.hashCode() +
                             "; time=" + TimeFormat.formatNow() );
      scanner.close();
      state = STATE_CLOSED;
      if( traceEnabled & traceLevel >= 1 )
        DebugLog.logDefault( "Scanner is closed: " + scanner.hashCode() +
                             "; time=" + TimeFormat.formatNow() );
    }
  } //closeScanner



  // Returns true if the scanner is running
  public final synchronized boolean revalidate()
  {
    final int stateIn = state;
    // Example: passDelay 0 with two filters starts a ready or closed scanner and returns true;
    // passDelay -1, or no filters, closes it and returns false.
    if( 0 <= passDelay && filters.size() > 0 )
    {
      if( STATE_STARTED != state ) 
        startScanner();
    }
    else
      closeScanner();
    final int stateOut = state;
    if( traceEnabled & traceLevel >= 1 )
      DebugLog.logDefault( "Revalidate Scanner: " + scanner.hashCode() +
                           "; states in=" + stateIn +
                           "; out=" + stateOut +
                           "; filters=" + filters.size() );
    return STATE_STARTED == state;
  } //revalidate



  public String toString()
  {
    // Below trace level 1, Object.toString is returned without touching the scanner.
    if( logEnabled & traceLevel >= 1 )
    {
      final StringBuffer bf = new StringBuffer();
      bf.append( "scanner: " );
      bf.append( scanner.hashCode() );
      bf.append( "; state:" ).append( state );
      bf.append( "; delays:" );
      bf.append( scanner.getDelayBetweenFiles() ).append( "; " );
      bf.append( scanner.getDelayBetweenFilters() ).append( "; " );
      bf.append( scanner.getDelayBetweenPasses() ).append( "; " );
      bf.append( passDelay ).append( DesktopSupport.lineSeparator );
      synchronized( filters )
      {
        for( Iterator i = filters.values().iterator(); i.hasNext(); )
        {
          final BackgroundFilter filter = (BackgroundFilter) i.next();
          bf.append( "\t\t\t" ).append( filter.getPath() ).append( DesktopSupport.lineSeparator );
        }
      }
      return bf.toString();
    }
    else
      return super.toString();
  } //toString


}
