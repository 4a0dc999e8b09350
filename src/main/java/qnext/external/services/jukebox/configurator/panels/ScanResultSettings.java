/*
 * Lazily builds one shared set of keys for the jukebox scan result section. The tree component
 * name starts with the section prefix, while the icon keys are fixed strings that do not depend on
 * the service or section.
 */
package qnext.external.services.jukebox.configurator.panels;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.configpanel.ConfigPanelKeys;
import qnext.external.services.jukebox.common.JukeboxService;

/**
 * Singleton container of config panel keys that is specific for
 * the Jukebox configurator scan result section.
 */
public class ScanResultSettings extends ConfigPanelKeys {
  /**
   * This is the one per-instance key; the icon keys below are static and can be used without
   * calling getInstance.
   */
  public final String scanResultTreeName;
  
  /**
   * The icon keys all share the literal "Jukebox.TreeIcon.SacanResults." prefix, spelled as
   * written, so any lookup must use these exact strings.
   */
  public final static String ARTISTS_ICON_KEY = "Jukebox.TreeIcon.SacanResults.Artists";
  public final static String ALBUMS_ICON_KEY = "Jukebox.TreeIcon.SacanResults.Albums";
  public final static String GENRES_ICON_KEY = "Jukebox.TreeIcon.SacanResults.Genres";
  public final static String MPEG_ICON_KEY = "Jukebox.TreeIcon.SacanResults.Mpeg";
  public final static String VORBIS_ICON_KEY = "Jukebox.TreeIcon.SacanResults.Vorbis";
  public final static String FILE_ICON_KEY = "Jukebox.TreeIcon.SacanResults.File";
  public final static String FOLDER_ICON_KEY = "Jukebox.TreeIcon.SacanResults.Folder";
  public final static String UPDATED_ICON_KEY = "Jukebox.TreeIcon.SacanResults.Updated";
  public final static String ERRORS_ICON_KEY = "Jukebox.TreeIcon.SacanResults.Errors";
  
  private static ScanResultSettings instance;
  
  private ScanResultSettings() {
    scanResultTreeName = getSectionPrefix() + "Tree.ScanResult";
  }

  /**
   * Gets instance of this ScanResultSettings.
   */
  public static synchronized ScanResultSettings getInstance() {
    // The method is synchronized, so this check and the assignment cannot interleave and only one
    // instance is ever stored.
    if (null == instance) {
      instance = new ScanResultSettings();
    }
    
    return instance;
  }

  @Override
  protected ServiceConstants getServiceConstants() {
    return JukeboxService.getInstance();
  }

  @Override
  protected String getSectionName() {
    // The base class receives the name "ScanResult" from this override.
    return "ScanResult";
  }

}
