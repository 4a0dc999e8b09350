package qnext.external.services.jukebox.configurator.panels;

import java.util.Hashtable;

import qnext.external.services.common.gui.skin.MenuSkin;
import qnext.external.services.jukebox.configurator.base.ConfigPanel;

/**
 * This class extends the ConfigPanel in order to hold
 * some mapping of keys for selection actions and updates.
 */
public class FolderSelectionPanel extends ConfigPanel {

  /**
   * Updates internal structures.
   * After this update the shared folders table, file system panel
   * and progress bar panel keys are mapped to their components.
   */
  @Override
  protected void onInitialized() {
    // Base initialisation runs before the components are looked up by name.
    super.onInitialized();
    
    values = new Hashtable(2);
    // The cast expects keys to be the FolderSelectionSettings that createState returns.
    FolderSelectionSettings target = ((FolderSelectionSettings) keys);
    // Three entries are mapped: the shared folders table, the file system panel and the progress
    // bar panel.
    values.put(target.sharedFoldersTableName, findComponent2(target.sharedFoldersTableName));
    values.put(target.fileSystemPanelName, findComponent2(target.fileSystemPanelName));
    values.put(target.progressBarPanelName, findComponent2(target.progressBarPanelName));
  }
  
  /**
   * Factory method.
   */
  @Override
  protected MenuSkin createState() {
    return FolderSelectionSettings.getInstance();
  }
}
