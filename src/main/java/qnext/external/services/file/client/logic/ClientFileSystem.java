/*
 * Client-side file system built on FileSystemBase that does no searching or path handling of its
 * own. It mirrors the resources the server reports: handleResource applies deletes, creates and
 * renames to the local resource tree. fillList answers listings from that same tree.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.common.interfaces.Listener;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.search.SearchCriteria;
import qnext.external.services.file.common.data.store.FileSystemBase;
import qnext.services.api.CommonAPI;

public class ClientFileSystem extends FileSystemBase
{

  public ClientFileSystem( CommonAPI api, PermissionManager permissionManager)
  {
    super( api);
    // The permission manager is installed right after the base constructor, before any call can
    // check permissions.
    setPermissionManager( permissionManager);
  }

  //-------------------------------------------------

  public synchronized void startSearch( Long sessionId,
                                        VirtualPath2 path2,
                                        SearchCriteria criteria,
                                        boolean jump,
                                        Transmitter transmitter,
                                        Listener listener,
                                        StatusMessage statusMessage)
  {
    // Searching is not offered here: the status message gets this path and error 103, the same
    // code handlePath sets.
    statusMessage.setPathAndError( path2, 103);
  }

  @Override
  public void listDirectory( VirtualPath2 path2, boolean jump, StatusMessage statusMessage)
  {
  }

  @Override
  public KMessageStatus getStatus( VirtualPath2 path2, boolean jump)
  {
    // The status is always built with the unknown operation and reason 6 rather than from a
    // lookup.
    return new KMessageStatus( KOperationBase.UNKNOWN, path2, 6);
  }

  //-------------------------------------------------

  @Override
  protected void handlePath( VirtualPath2 path2, StatusMessage msg)
  {
    msg.setError( 103);
  }

  @Override
  public void handleResource( KOperationBase op, VirtualPath2 path2, KFSResource resource)
  {
    if( OperationType.DELETE.equals( op))
    {
      // When countChildren with true reports exactly 1, the path's children are cleared and its
      // entry kept; otherwise the entry itself is removed.
      if( super.countChildren( path2, true) == 1)
        clearChildren( path2);
      else
        removeResource( path2);
    }
    else
    {
      if( op.equals( OperationType.CREATE))
      {
        // Created with the flag false; any operation other than create, rename or delete is only
        // logged.
        createResource( path2, resource, false);
      }
      else if( op.equals( OperationType.RENAME))
      {
        renameResource( path2, resource);
      }
      else Logger.log( "Invalid client FS operation: " + op, Logger.Level.ERROR, true);
    }
  }

  @Override
  protected int fillList( KFSListResource list, int operator)
  {
    // operator is not used. The list is filled from the resources the server sent before; the
    // result is their count, or the code of a folder not loaded yet (asked of the server).
    return resourceTree.loadList( list);
  }

  @Override
  public final KMessageStatus checkPermission( KOperationBase op, VirtualPath2 path2, StatusMessage statusMessage)
  {
    // final, so subclasses keep the base permission check.
    return super.checkPermission( op, path2, statusMessage);
  }
}
