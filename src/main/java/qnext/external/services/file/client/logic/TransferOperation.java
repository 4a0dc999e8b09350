/*
 * Drives one queued transfer on top of AbstractTransfer's counting. Each file pair passed to
 * handleFile is registered, counted and started through the TransferClient, with this object
 * listening to its progress. start must be called first, because handleFile ignores files while
 * not running. onRecurseFinished and cancel stop further files. Local folders reach the client as
 * their pathMap token keys, and onFinished removes the operation from the transfer queue.
 */
package qnext.external.services.file.client.logic;

import java.util.Enumeration;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.client.logic.transferqueue.TransferQueueListener;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

public abstract class TransferOperation extends AbstractTransfer
{
  TransferQueueListener transferQueue = null;
  TransferClient transferClient = null;

  /**
   * running gates handleFile; transferring turns true once a file starts and false after finish or
   * cancel.
   */
  private volatile boolean running = false;
  private volatile boolean transferring = false;

  //-------------------------------------------------

  TransferOperation( TransferQueueListener transferQueue, TransferClient transferClient, ClientCommand clientCommand,
                      PathMapStore pathMapStore)
  {
    super( clientCommand, pathMapStore);

    this.transferQueue = transferQueue;
    this.transferClient = transferClient;

    setState( STATE_ACTIVE);
  }

  public boolean isRunning()
  {
    return running;
  }

  public boolean isTransferring()
  {
    return transferring;
  }

  void start()
  {
    running = true;
  }

  public void handleFile( Long sessionId, KFSPersistentPairInfo persistentPair)
  {
    if (! running) return;

    boolean counted = false;

    try
    {
      SystemPath srcTagFullName = (SystemPath)persistentPair.getSrcTagFullName();

      VirtualPath2 destTagFullName = (VirtualPath2)persistentPair.getDestTagFullName();

      VirtualPath2 destTagPath = destTagFullName;

      // The parent folder must be registered before findTagKey looks up its token below.
      addPath( (SystemPath)srcTagFullName.getParent());
      // Counts the file as one item and one file, so 1 and 0 become 2 and 1, without consuming the
      // listing item.
      super.addDirContent( 1, 1, false);
      counted = true;

      if (persistentPair.isDownload())
      {
        KPath downloadDestTagPath = destTagPath.toKPath();

        String pathKey = findTagKey( (SystemPath)srcTagFullName.getParent());
        // The download's local folder is sent as its token key, not as a real path.
        KPath srcPath = new KPath( pathKey);

        FileTransfer.log( "KFSNetTransferFiles.handleFile() - DWN: srcTagFullName = "
                          + downloadDestTagPath + "; destTagPath = " + srcPath);

        // A refused start takes the file back out of the counts, which may finish the operation.
        if( transferClient.startDownload( sessionId,
                                           persistentPair.getRemotePersistentFile(),
                                           downloadDestTagPath, srcPath, this) == true)
          transferring = true;
        else
          decrementTotalCount();
      }
      else
      {
        String pathKey = findTagKey( (SystemPath)srcTagFullName.getParent());
        //pathKey is a token

        KPath uploadSrcTagFullName = new KPath( pathKey, srcTagFullName.getItemName());
        // Uploads target the parent folder of the destination path.
        KPath uploadDestTagPath = destTagPath.getParent().toKPath();

        FileTransfer.log( "KFSNetTransferFiles.handleFile() - UPL: srcTagFullName = "
                          + uploadSrcTagFullName + "; destTagPath = " + uploadDestTagPath);

        if( transferClient.startUpload( sessionId, uploadSrcTagFullName, uploadDestTagPath, this) == true)
          transferring = true;
        else
          decrementTotalCount();
      }
      // The counts are settled by this point, so the catch must not decrement again.
      counted = false;
    }
    catch(Throwable t)
    {
      Logger.log( t, Logger.Level.ERROR);
      if (counted) decrementTotalCount();
    }
  }

  @Override
  public void onRecurseFinished( boolean canceled)
  {
    // Takes back the pending listing item before the base sets totalItems to totalFiles; the other
    // order would leave totalItems below totalFiles.
    super.addDirContent( 0, 0, true);
    running = false;
    super.onRecurseFinished( canceled);
  }

  @Override
  public void cancel()
  {
    super.cancel();
    // The flags are cleared after the base cancel, which may already have run onFinished.
    running = false;
    transferring = false;
  }

  @Override
  protected void onFinished()
  {
    transferring = false;

    if( transferQueue != null)
    {
      try
      {
        // Queue errors are only logged, so finishing still completes.
        transferQueue.removeResume( this);
      }
      catch(Throwable t) {Logger.log( t, Logger.Level.ERROR);}
    }
  }

  public boolean accepts( KFSTransferData transferData)
  {
    return true;
  }

  private String findTagKey( SystemPath tagPath)
  {
    String keyRet = null;

    Enumeration keys = pathMap.keys();

    while( keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();

      // Linear scan that returns the first key whose folder equals tagPath, or null when none
      // does.
      if( ((SystemPath)pathMap.get( key)).equals( tagPath))
      {
        keyRet = key;
        break;
      }
    }

    return keyRet;
  }

  @Override
  public void clear()
  {
  }
}
