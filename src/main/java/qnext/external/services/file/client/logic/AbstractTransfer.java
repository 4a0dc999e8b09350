/*
 * Keeps the bookkeeping of one multi-file transfer: a count of pending items (pending files plus
 * one while the folder listing runs), a count of pending files, and the set of files now running,
 * all guarded by lock. Listing callbacks raise the counts through addDirContent, and file
 * callbacks lower them through decrementCounts. After each change callOnFinished checks whether
 * the listing is done and nothing is pending, then runs the subclass's onFinished at most once.
 * Failure statuses are either sent at once or held until finishing, when dispatchStatuses sends
 * them grouped by download and upload. Source folders are registered under generated token keys in
 * pathMap and a PathMapStore, and dropped once finished or cleared.
 */
package qnext.external.services.file.client.logic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.common.IdGenerator;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Tracks the item counts of a transfer and dispatches its statuses.
 */
public abstract class AbstractTransfer implements TransferListener, Disposable
{
  /**
   * Receives every outgoing status through sendStatus, always with code 2002 in this class.
   */
  private ClientCommand callback;
  /**
   * Store that gets each token-to-folder mapping made by addPath; removePaths deletes the mappings
   * again.
   */
  private PathMapStore pathStore;

  /**
   * Maps each generated token key, such as %%42%%, to the local folder it stands for; subclasses
   * look keys up by folder.
   */
  protected Hashtable pathMap;

  /**
   * Guards totalItems, totalFiles, activeFiles and finishedCalled; synchronized blocks are
   * reentrant, so methods here nest them freely.
   */
  private Object lock = new Object();

  /**
   * Volatile so the unsynchronized reads in isCanceled and isRecursionDone see writes made under
   * lock by other threads.
   */
  private volatile boolean canceled = false;
  private volatile boolean recursionDone = false;
  private volatile boolean finishedCalled = false;

  /**
   * Pending items: pending files plus one while the folder listing is unfinished; it starts at 1
   * for that listing.
   */
  private int totalItems;
  /**
   * Files counted but not yet finished; while counts are consistent it is never above totalItems.
   */
  private int totalFiles;

  /**
   * Files now running, keyed by path with the download flag as value; onFileStarted adds an entry,
   * onFileFinished or onFileCompleted removes it.
   */
  private Hashtable activeFiles = new Hashtable();

  private int state = STATE_ACTIVE;

  /**
   * Failure statuses kept by handleStatus until the operation finishes.
   */
  private Vector pendingStatuses = new Vector( );

  /**
   * A per-operation list with more statuses than this, so two or more, is collapsed into one
   * general status.
   */
  private static int maxPendingStatuses = 1;

  //-------------------------------------------------

  protected AbstractTransfer( ClientCommand command, PathMapStore pathMapStore)
  {
    this.callback = command;
    this.pathStore = pathMapStore;

    pathMap = new Hashtable();

    // The 1 is the pending listing item; addDirContent with checkConsistency true takes it back,
    // or cancel and onRecurseFinished recompute it.
    this.totalItems = 1;
    this.totalFiles = 0;
  }

  protected AbstractTransfer( ClientCommand command, PathMapStore pathMapStore, SystemPath path)
  {
    this( command, pathMapStore);
    addPath( path);
  }

  protected AbstractTransfer( ClientCommand command, PathMapStore pathMapStore, Vector kFSPersistentFiles)
  {
    this( command, pathMapStore);

    for( int i = 0; i < kFSPersistentFiles.size(); i++)
    {
      PersistentFile item = (PersistentFile)kFSPersistentFiles.get( i);
      if( item != null)
      {
        // Dropping the item's own name registers its parent folder; items in one folder share one
        // mapping because addPath skips known folders.
        SystemPath itemAbsolute = new SystemPath( item.getAbsolutePath());
        itemAbsolute.removeLastChild();
        addPath( itemAbsolute);
      }
    }

    // Reached with nothing registered when the list is empty or holds only nulls.
    if( pathMap.size() == 0)
      throw new NullPointerException( "items must have absolute path");
  }

  //-------------------------------------------------

  protected abstract void onFinished();

  //-------------------------------------------------

  public int getState()
  {
    return state;
  }

  public void setState( final int state)
  {
    this.state = state;
  }

  //-------------------------------------------------

  public boolean handleStatus( KMessageStatus status)
  {
    boolean dispatched = false;

    // Successful or null statuses are left alone and the method returns false.
    if( status != null &&  !status.isSucceed())
    {
      dispatched = true;

      switch( new Integer( status.getReason()))
      {
        // Reasons 17 and 102 are rewritten to errors 106 and 102 and sent at once; the true result
        // tells the caller the status is dealt with.
        case 17:
        {
          status.setError( 106);
          callback.sendStatus( 2002, status);

          break;
        }
        case 102:
        {
          status.setError( 102);
          callback.sendStatus( 2002, status);

          break;
        }
        default: // kept and dispatched later by dispatchStatuses()
        {
          // Any other reason is queued, so the method returns false although the status is kept.
          dispatched = false;

          pendingStatuses.add( status);
          break;
        }
      }
    }

    return dispatched;
  }

  public void onFileStarted( SystemPath itemPath, boolean isDownloading)
  {
    synchronized( lock)
    {
      // After cancel no new file is tracked, because cancel already fixed the counts to the files
      // running at that moment.
      if( isCanceled()) return;

      activeFiles.put( itemPath, new Boolean( isDownloading));

      if( DebugFlags.dataLocation != null)
        log( "onFileStarted", " for " + itemPath, true);
    }
  }

  public void onFileFinished( SystemPath itemPath, boolean isDownloading)
  {
    boolean fileCountedPositive = false;

    synchronized( lock)
    {
      if( DebugFlags.dataLocation != null)
        log( "onFileFinished", " for " + itemPath + " before removing", true);

      // Removed first so the consistency check in decrementCounts sees activeFiles without this
      // file.
      Object item = activeFiles.remove( itemPath);

      // if we're canceling, we should not decrement totalItems in
      //  decrementCounts() for absent file which is zero already

      if( isCanceled() && item == null) return;

      // Example: totalItems 2 and totalFiles 2 become 1 and 1; inconsistent counts return false
      // and the transfer is canceled below.
      fileCountedPositive = decrementCounts();

      if( fileCountedPositive)
      {
        if( DebugFlags.dataLocation != null)
          log( "onFileFinished", " for " + itemPath, true);
      }
      else if( DebugFlags.dataLocation != null)
      {
        log( "onFileFinished", " - error", true);
      }
    }

    // Both calls run outside lock, so onFinished is not run while this thread holds it.
    if( fileCountedPositive)
      callOnFinished();
    else
      cancel();
  }

  public void onFileCompleted( SystemPath itemPath, boolean isDownloading)
  {
    boolean fileCountedPositive = false;

    synchronized( lock)
    {
      if( DebugFlags.dataLocation != null)
        log( "onFileFinished", " for " + itemPath + " before removing", true);

      Object item = activeFiles.remove( itemPath);

      // if we're canceling, we should not decrement totalItems in
      //  decrementCounts() for absent file which is zero already

      if( isCanceled() && item == null) return;

      fileCountedPositive = decrementCounts();

      if( fileCountedPositive)
      {
        if( DebugFlags.dataLocation != null)
          log( "onFileFinished", " for " + itemPath, true);
      }
      else if( DebugFlags.dataLocation != null)
      {
        log( "onFileFinished", " - error", true);
      }
    }

    // Unlike callOnFinished, statuses are sent before onFinished, and inconsistent counts do not
    // cancel. finishedCalled lets this run once.
    synchronized( lock)
    {
      if( !isOperationFinished() || finishedCalled) return;
      finishedCalled = true;
    }

    dispatchStatuses();      
    onFinished();
    synchronized( lock)
    {
      removePaths();
    }
  }

  public void onRecurseFinished( boolean canceled)
  {
    synchronized( lock)
    {
      // Set even when counts are inconsistent, so isOperationFinished can still become true.
      recursionDone = true;

      if( DebugFlags.dataLocation != null)
        log( "onRecurseFinished", "canceled = " + canceled, true);

      if( isConsistent())
      {
        // Drops a listing item that is still counted, for example the one cancel adds: totalItems
        // 3 and totalFiles 2 become 2 and 2.
        totalItems = totalFiles;
      }
      else if( DebugFlags.dataLocation != null)
      {
        log( "onRecurseFinished", " - error", true);
      }
    }

    // With canceled true the finish check is left to the other callbacks.
    if( canceled == false)
      callOnFinished();
  }

  protected void addDirContent( int totalItems, int totalFiles, boolean checkConsistency)
  {
    boolean addedCorrect = false;

    synchronized( lock)
    {
      // Listing results after cancel are ignored; the counts then cover only the files running at
      // cancel time.
      if( isCanceled()) return;

      addedCorrect = isConsistent();

      if( addedCorrect)
      {
        this.totalItems += totalItems;
        this.totalFiles += totalFiles;

        // Also consumes the pending listing item: totalItems 3 and totalFiles 2 with (0, 0, true)
        // become 2 and 2.
        if( checkConsistency)
          this.totalItems--;

        if( DebugFlags.dataLocation != null)
          log( "onNextDirContent", " with items# = " + totalItems + "; new totalItems = " + this.totalItems, true);
      }
      else if( DebugFlags.dataLocation != null)
      {
        log( "onNextDirContent", " - error", true);
      }
    }

    // Inconsistent counts cancel the whole transfer.
    if( addedCorrect)
      callOnFinished();
    else
      cancel();
  }

  protected void addContent( int totalItems, int totalFiles)
  {
    // Adds a listing's counts and takes back one pending item in the same step.
    addDirContent( totalItems, totalFiles, true);
  }

  private boolean decrementCounts()
  {
    boolean decrementedCorrect = false;

    synchronized( lock)
    {
      decrementedCorrect = isConsistent();

      // A consistent state with no pending files leaves the counts unchanged yet returns true, so
      // a duplicate finish does not cancel.
      if( decrementedCorrect && totalFiles > 0)
      {
        totalItems--;
        totalFiles--;
      }

      if( DebugFlags.dataLocation != null)
        log( "decrementCounts", " after decrement", true);
    }
    return decrementedCorrect;
  }

  protected void decrementTotalCount()
  {
    boolean decrementedCorrect = false;

    synchronized( lock)
    {
      if( isCanceled())
      {
        // counts were already adjusted by cancel()
        decrementedCorrect = isConsistent();
      }
      else
      {
        decrementedCorrect = decrementCounts();
        if( decrementedCorrect)
        {
          if( DebugFlags.dataLocation != null)
            log( "decrementTotalCount", ": new totalItems = " + totalItems, true);
        }
        else if( DebugFlags.dataLocation != null)
        {
          log( "decrementTotalCount", " - error", true);
        }
      }
    }

    if( decrementedCorrect)
      callOnFinished();
    else
      cancel();
  }

  public void cancel()
  {
    synchronized( lock)
    {
      if( DebugFlags.dataLocation != null)
        log( "cancel", ": isCanceled = " + canceled, true);

      // A second cancel only logs and returns, so the recount below runs at most once.
      if( canceled) return;

      // Read before canceled is set: totalItems above totalFiles means the listing item is still
      // pending; inconsistent counts read as done.
      boolean recurseFinished = isRecurseFinished();

      canceled = true;

      // Only files still running remain counted, so their finishes complete the operation. When
      // nothing remains pending, cancel finishes the operation itself.
      totalFiles = activeFiles.size();
      // Example: 2 files running with the listing unfinished gives totalFiles 2 and totalItems 3.
      totalItems = totalFiles;

      // an unfinished recursion still counts as one pending item
      if( recurseFinished == false) totalItems++;

      if( DebugFlags.dataLocation != null)
        log( "cancel", " before callOnFinished ", true);
    }

    // Finishes at once when no file runs and the listing is done.
    callOnFinished();
  }

  protected void clearAll()
  {
    synchronized( lock)
    {
      // Marks the listing done and zeroes all counts, so the callOnFinished below finishes the
      // operation unless it already finished.
      recursionDone = true;

      activeFiles.clear();

      totalFiles = 0;
      totalItems = 0;

      // Called with lock held, so here onFinished runs inside the lock; the nested synchronized
      // blocks pass because the lock is reentrant.
      callOnFinished();
    }

  }

  protected boolean isCanceled()
  {
    return canceled;
  }

  protected boolean isRecursionDone()
  {
    return recursionDone;
  }

  protected boolean isConsistent()
  {
    boolean isConsistent = false;

    synchronized( lock)
    {
      // Example: totalItems 3, totalFiles 2 and one active file pass; totalFiles 3 with totalItems
      // 2 fails.
      isConsistent = totalItems >= 0
                     && totalFiles >= 0
                     && totalFiles <= totalItems
                     && activeFiles.size() <= totalFiles;
    }
    return isConsistent;
  }

  private boolean isTotalCounted()
  {
    return totalItems == totalFiles;
  }

  private boolean noActiveFiles()
  {
    return totalFiles == 0 && activeFiles.size() == 0;
  }

  private boolean isOperationFinished()
  {
    // Finished means the listing is done, no item or file is pending and none is running.
    return isTotalCounted() && noActiveFiles() && recursionDone;
  }

  private boolean hasActiveFiles()
  {
    return activeFiles.size() > 0;
  }

  protected boolean isRecurseFinished()
  {
    synchronized( lock)
    {
      // Inconsistent counts read as finished here and in the next two checks, so callOnFinished
      // ends a transfer whose counts broke instead of waiting.
      if( isConsistent())
        return isTotalCounted();
      else if( DebugFlags.dataLocation != null)
        log( "isRecurseFinished", " - error", true);
    }

    return true;
  }

  protected boolean isFileTransferFinished()
  {
    synchronized( lock)
    {
      if( isConsistent())
        return noActiveFiles();
      else if( DebugFlags.dataLocation != null)
        log( "isFileTransferFinished", " - error", true);
    }

    return true;
  }

  protected boolean isOperationFinishedInt()
  {
    synchronized( lock)
    {
      if( isConsistent())
        return isOperationFinished();
      else if( DebugFlags.dataLocation != null)
        log( "isOperationFinishedInt", " - error", true);
    }

    return true;
  }

  protected boolean isOperationActive()
  {
    synchronized( lock)
    {
      if( isConsistent())
        return hasActiveFiles();
      else if( DebugFlags.dataLocation != null)
        log( "isOperationActive", " - error", true);
    }

    // Inconsistent counts read as not active.
    return false;
  }

  //-------------------------------------------------

  protected void addPath( SystemPath path)
  {
    // containsValue compares with equals, so a folder already registered keeps its first key.
    if( pathMap.containsValue( path) == false)
    {
      long id = IdGenerator.nextId();
      // The key is the id between %% marks, such as %%42%% for id 42; TransferOperation passes
      // this token in place of the real folder.
      String pathKey = "%%" + id + "%%";
      pathMap.put( pathKey, path);
      try
      {
        // A store failure is only logged; the local mapping stays.
        pathStore.addPathMapping( pathKey, path);
      }
      catch(Throwable t) {Logger.log( t, Logger.Level.ERROR);}
    }
  }

  private void removePaths()
  {
    Enumeration pathKeys = pathMap.keys();

    while( pathKeys.hasMoreElements())
    {
      String pathKey = (String)pathKeys.nextElement();
      try
      {
        pathStore.removePathMapping( pathKey);
      }
      catch(Throwable t) {Logger.log( t, Logger.Level.ERROR);}
    }

    // The local map is cleared even when some store removals failed.
    pathMap.clear();
  }

  //-------------------------------------------------

  protected static int countFiles( Vector v)
  {
    int totalFiles = 0;

    for( int i = 0; i < v.size(); i++)
    {
      // Every element must be a non-null PersistentFile; anything else throws.
      PersistentFile tag = (PersistentFile)v.get( i);

      if( tag.isFile())
        totalFiles += 1;
    }

    return totalFiles;
  }

  //-------------------------------------------------

  private final void callOnFinished()
  {
    // The finish check and the finishedCalled guard are taken separately; the guard alone decides
    // which caller runs onFinished.
    if( isOperationFinishedInt())
    {
      synchronized( lock)
      {
        if( DebugFlags.dataLocation != null)
          log( "callOnFinished", " finished = " + finishedCalled, true);

        if( finishedCalled) return;
        finishedCalled = true;
      }

      // Paths are removed and queued statuses sent only after onFinished returns.
      onFinished();
      synchronized( lock)
      {
        removePaths();

        dispatchStatuses();
      }
    }
  }

  void dispatchStatuses()
  {
    Vector uploadStatuses = new Vector( 0);
    Vector downloadStatuses = new Vector( 0);

    // Statuses whose operation is neither download nor upload are dropped by the clear below.
    for( int i = 0; i < pendingStatuses.size(); i++)
    {
      KMessageStatus status = (KMessageStatus)pendingStatuses.get( i);

      if( status.getOperation().equals( OperationType.DOWNLOAD))
        downloadStatuses.add( status);
      else if( status.getOperation().equals( OperationType.UPLOAD))
        uploadStatuses.add( status);
    }

    pendingStatuses.clear();

    // Downloads are always sent before uploads.
    sendStatusList( downloadStatuses, OperationType.DOWNLOAD);
    sendStatusList( uploadStatuses, OperationType.UPLOAD);
  }

  /**
   * Replaces some error codes before sending the statuses; a list longer
   *  than maxPendingStatuses is reported as one general status instead.
   */
  void sendStatusList( Vector statusList, OperationType operation)
  {
    // With maxPendingStatuses 1, two failed downloads give one status with code 108 and no path.
    if( statusList.size() > maxPendingStatuses)
    {
      KMessageStatus generalStatus =
        new KMessageStatus( operation, null, 108);

      callback.sendStatus( 2002, generalStatus);
      statusList.clear();
    }
    else
    {
      for( int i = 0; i < statusList.size(); i++)
      {
        KMessageStatus stt = (KMessageStatus)statusList.get( i);

        // Reasons 3 and 14 become 107, and reason 10 becomes 22 for a download or 21 for an
        // upload; other reasons are sent unchanged.
        switch( stt.getReason())
        {
          case 3:
          case 14:
          {
            stt.setError( 107);
            break;
          }

          case 10:
          {
            if( operation.equals( OperationType.DOWNLOAD))
              stt.setError( 22);
            else if( operation.equals( OperationType.UPLOAD))
              stt.setError( 21);
            break;
          }
        }

        callback.sendStatus( 2002, stt);
      }
      statusList.clear();
    }
  }

  void log( String method, String message, boolean bPrint)
  {
    String className = this.getClass().getName().intern();
    // The package prefix is cut, so x.y.Name logs as Name; hashCode tells instances apart.
    className = className.substring( className.lastIndexOf('.')+1);

    String logstring = className + "(" + hashCode() + ")." + method + "()" + message;

    // Each line ends with the current counts so the bookkeeping can be followed in the log.
    FileTransfer.log( logstring + "; totalItems = " + totalItems
                                + "; totalFiles = " + totalFiles
                                + "; activeFiles = " + activeFiles.size());
  }

  //--------------------- Implementation of Disposable --------------------------

  public void clear()
  {
    synchronized( lock)
    {
      // Zeroes the counts and drops the path mappings without running onFinished or marking the
      // listing done.
      activeFiles.clear();
      totalFiles = 0;
      totalItems = 0;

      removePaths();
    }
  }
}
