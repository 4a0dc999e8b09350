package qnext.external.services.jukebox.configurator.panels;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.configpanel.ConfigPanelKeys;
import qnext.external.services.jukebox.common.JukeboxService;

/**
 * Singleton container of config panel keys that is specific for
 * the Jukebox configurator properties section.
 */
public class MediaScanSettings extends ConfigPanelKeys {
  public final String scanIntervalKey;
  
  private static MediaScanSettings instance;
  
  private MediaScanSettings() {
    // The component key is the section prefix followed by a fixed name.
    scanIntervalKey = getSectionPrefix() + "ComboBox.MediaScanInterval";
  }

  /**
   * Gets instance of this MediaScanSettings.
   */
  public static synchronized MediaScanSettings getInstance() {
    // Creation happens under the class lock, so concurrent first calls still get the same single
    // instance.
    if (null == instance) {
      instance = new MediaScanSettings();
    }
    
    return instance;
  }
  
  @Override
  protected ServiceConstants getServiceConstants() {
    return JukeboxService.getInstance();
  }

  @Override
  protected String getSectionName() {
    return "Properties";
  }

}
