package qnext.external.services.common.gui.filetransfer;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.filetransfer.FileTransferDialogController;
import qnext.external.services.common.gui.skin.SkinHandler;

/**
 * The FileTransferDialog handler -- takes action according to an emitted event and calls the proper
 * action of the file transfer dialog controller.
 */
public class FileTransferActions extends SkinHandler
{
   private static final boolean DEBUG = false;

   /**
    * Performs an event response.
    * Dispatches the first event name to the matching action of the controller.
    * @param component the skin component
    * @param events the emitted event names
    */
   @Override
   protected void handleAction(InstanceQuery component, Collection events)
   {
       // With no target set, every event is dropped.
       if (m_target == null)
       {
           return;
       }

       // The target must be a FileTransferDialogController, or this cast throws
       // ClassCastException.
       FileTransferDialogController dialog = (FileTransferDialogController)m_target;

       String name = "";

       // Only the first event is dispatched; any others in the collection are ignored.
       Iterator it = events.iterator();
       try
       {
           // An empty collection makes next() throw NoSuchElementException, which is caught below,
           // so nothing happens.
           Object eventName = it.next();
           // A null first element throws NullPointerException here. A name that matches none of
           // these branches does nothing.
           if (eventName.equals("Add"))
           {
               dialog.onAdd();
           }
           else if (eventName.equals("Accept"))
           {
               dialog.onAccept();
           }
           else if (eventName.equals("AutoAccept"))
           {
               dialog.onAutoAccept();
           }
           else if (eventName.equals("View"))
           {
               dialog.onView();
           }
           else if (eventName.equals("Explore"))
           {
               dialog.onExplore();
           }
           else if (eventName.equals("Options"))
           {
               dialog.onOptions();
           }
           else if (eventName.equals("Pause"))
           {
               dialog.onPause();
           }
           else if (eventName.equals("Remove"))
           {
               dialog.onRemove();
           }
           else if (eventName.equals("Close"))
           {
               dialog.onClose();
           }
       }
       catch (NoSuchElementException e)
       {
       }
   }

   /**
    * Retrieves the skin path
    * @return skin path
    */
   @Override
   protected String getSkinPath()
   {
       return FileTransferSkin.getInstance().getSkinPath();
   }

}
