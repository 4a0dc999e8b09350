/*
 * Walks local folder trees for uploads on a background TaskQueue, one task per UploadTransfer.
 * enqueueUpload queues a tree root with its listing. The worker passes that listing and each
 * subfolder's listing, depth first, to the transfer's onListed, then calls onRecurseFinished.
 * removeUpload either drops a queued task or, when that transfer's walk is running, sets
 * cancelRequested so the walk stops early.
 */
package qnext.external.services.file.client.logic;

import java.util.Vector;

import qnext.external.services.file.common.operations.FileOperations;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.threading.tasks.TaskHandler;
import qnext.external.services.lib.external.util.threading.tasks.TaskQueue;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.path.SystemPath;

public class RecursiveUploadQueue implements Disposable
{
  private TaskQueue uploadQueue;
  /**
   * Set by removeUpload from another thread and read by the worker, hence volatile; it is reset
   * when each task starts and ends.
   */
  private volatile boolean cancelRequested = false;
  /** The transfer whose task the worker is walking, set on the worker thread. */
  private volatile UploadTransfer runningTransfer = null;

  public RecursiveUploadQueue()
  {
    TaskHandler taskHandler = new RecursiveUploadWorker();
    uploadQueue = new TaskQueue( "KFSRecursiveUpload", taskHandler);
    // The queue starts at once, so tasks run as soon as they are added.
    uploadQueue.start();
  }

  //-------------------------------------------------

  void enqueueUpload( UploadTransfer transfer, SystemPath treeRoot, Vector treeRootListing)
  {
    uploadQueue.add( new UploadTask( transfer, treeRoot, treeRootListing));
  }

  void removeUpload( UploadTransfer transfer)
  {
    // Probe task that matches the queued one because UploadTask equals compares only the transfer.
    UploadTask taskFromQueue = new UploadTask( transfer, null, null);
    boolean removed = uploadQueue.remove( taskFromQueue);
    // Not found in the queue while its task is being walked, so the running walk is asked to stop
    // instead.
    if( removed == false && transfer.equals( runningTransfer))
      cancelRequested = true;
  }

  public void clear()
  {
    uploadQueue.clear();
  }

  public void stop()
  {
    uploadQueue.stop();
  }

  //-------------------------------------------------

  private class RecursiveUploadWorker implements TaskHandler
  {
    public void process( Object taskObj)
    {
      // Clears a request left over from an earlier removeUpload, such as one for a walk that
      // already ended.
      cancelRequested = false;
      UploadTask task = (UploadTask)taskObj;
      runningTransfer = task.getHandler();
      processFolder( task.getHandler(), task.getPath(), task.getChildren());
    }

    private void processFolder( UploadTransfer transfer, SystemPath folderPath, Vector folderChildren)
    {
      // The root listing comes from the caller; only deeper levels are read from disk.
      transfer.onListed( folderPath, folderChildren);

      for( int i = 0; i < folderChildren.size(); i++)
      {
        PersistentFile child = (PersistentFile)folderChildren.get(i);

        if( child.isDirectory())
        {
          SystemPath childPath = new SystemPath( folderPath, child.getName());

          try
          {
            // An error in one subtree is printed and the walk continues with the next sibling
            // folder.
            uploadTree( transfer, childPath);
          }
          catch(Exception e) {e.printStackTrace();}

          if( cancelRequested)
            break;
      }
      }

      // Tells the transfer whether the walk was cut short; the flag is reset only after this call.
      transfer.onRecurseFinished( cancelRequested);
      cancelRequested = false;
    }

    private void uploadTree( UploadTransfer transfer, SystemPath parentPath) throws Exception
    {
      if( cancelRequested) return;

      // A null listing skips this folder and its whole subtree.
      Vector parentChildren = FileOperations.listFiles( parentPath.toFile(), 2);

      if( parentChildren != null)
      {
        transfer.onListed( parentPath, parentChildren);

        for( int i = 0; i < parentChildren.size(); i++)
        {
          PersistentFile child = (PersistentFile)parentChildren.get(i);

          if( child.isDirectory())
          {
            // the same path object is extended for the child and restored afterwards
            parentPath.addChild( child.getName());
            try
            {
              uploadTree( transfer, parentPath);
            }
            catch(Exception e) {e.printStackTrace();}
            // Restored even after an error, so parentPath is right for the next sibling.
            parentPath.removeLastChild();
        }

          if( cancelRequested)
            return;
      }

        // The listing is cleared once its subfolders have been walked.
        parentChildren.clear();
    }
    }
  }

  //-------------------------------------------------

  private class UploadTask
  {
    private UploadTransfer handler;
    private SystemPath path;
    private Vector children;

    public UploadTask( UploadTransfer transfer, SystemPath treeRoot, Vector treeRootListing)
    {
      this.handler = transfer;
      this.path = treeRoot;
      this.children = treeRootListing;
    }

    public UploadTransfer getHandler()
    {
      return handler;
    }

    public SystemPath getPath()
    {
      return path;
    }

    public Vector getChildren()
    {
      return children;
    }

    @Override
    public boolean equals( Object obj)
    {
      if( obj instanceof UploadTask)
      {
        UploadTask uTask = (UploadTask)obj;
        // Equality uses the transfer alone, which removeUpload relies on.
        return handler.equals( uTask.handler);
      }
      return false;
    }
  }
}
