/*
 * Lazily builds one shared set of key strings for the jukebox folder selection section. The three
 * component names start with the section prefix, and the share and unshare keys start with the
 * service prefix.
 */
package qnext.external.services.jukebox.configurator.panels;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.configpanel.ConfigPanelKeys;
import qnext.external.services.jukebox.common.JukeboxService;

/**
 * Singleton container of config panel keys that is specific for
 * the Jukebox configurator folder selection section.
 */
public class FolderSelectionSettings extends ConfigPanelKeys {
  public final String fileSystemPanelName;
  public final String sharedFoldersTableName;
  public final String progressBarPanelName;
  public final String folderShareKey;
  public final String folderUnshareKey;
  
  private static FolderSelectionSettings instance;
  
  /**
   * The constructor is private, so getInstance is the only way to obtain these keys.
   */
  private FolderSelectionSettings() {
    fileSystemPanelName = getSectionPrefix() + "Panel.FileSystem";
    sharedFoldersTableName = getSectionPrefix() + "Table.SharedFolders";
    progressBarPanelName = getSectionPrefix() + "Panel.ProgressBar";
    folderShareKey = getServicePrefix() + "Config.FolderShare";
    folderUnshareKey = getServicePrefix() + "Config.FolderUnshare";
  }

  /**
   * Gets instance of this FolderSelectionSettings.
   */
  public static synchronized FolderSelectionSettings getInstance() {
    // getInstance is synchronized, so concurrent first calls still create a single instance.
    if (null == instance) {
      instance = new FolderSelectionSettings();
    }
    
    return instance;
  }
  
  @Override
  protected ServiceConstants getServiceConstants() {
    return JukeboxService.getInstance();
  }

  @Override
  protected String getSectionName() {
    return "FolderSelection";
  }

}
