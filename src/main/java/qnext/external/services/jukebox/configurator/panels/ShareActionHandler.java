package qnext.external.services.jukebox.configurator.panels;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.SkinApplicationCallback;
import qnext.external.services.jukebox.configurator.folderselect.FolderSelectionActions;

/**
 * This class acts as callback handler for the share and
 * remove share actions of the folder selection panel.
 */
public class ShareActionHandler extends SkinApplicationCallback {
  /**
   * This void method should do something with target object defined by
   * specified config panel keys and given action.
   */
  @Override
  protected void handleAction(InstanceQuery keys, Collection action) {
    // The handler must be a FolderSelectionActions, or the cast throws on every action.
    FolderSelectionActions target = ((FolderSelectionActions) handler);
    Object token = "";
    Iterator i = action.iterator();
    
    try {
      // Only the first element is examined. An empty action throws from next() and is absorbed by
      // the catch below. Unknown tokens are ignored without logging.
      if (true == (token = i.next()).equals(ShareKeys.shareToken)) {
        target.addSelectedFolder();
      }
      else if (true == token.equals(ShareKeys.removeShareToken)) {
        target.removeSelectedFolders();
      }
    }
    catch (NoSuchElementException error) {}
  }
  
  /**
   * This method returns the name of the actions this handler is interested in.
   */
  @Override
  protected String getActionName() {
    // Matches actions under the folder selection prefix, the same singleton whose prefix ShareKeys
    // uses.
    return (FolderSelectionSettings.getInstance().getActionPrefix());
  }
}
