package qnext.external.services.jukebox.configurator.panels;

import java.util.Hashtable;

import qnext.external.services.common.gui.skin.MenuSkin;
import qnext.external.services.jukebox.configurator.base.ConfigPanel;

/**
 * This class extends the ConfigPanel in order to hold
 * the mapping of the scan result tree key.
 */
public class ScanResultPanel extends ConfigPanel {

  /**
   * Updates internal structures.
   * After this update the scan result tree key is mapped
   * to its component.
   */
  @Override
  protected void onInitialized() {
    super.onInitialized();
    
    // Rebuilt after base initialisation as a single-entry map for the scan result tree.
    values = new Hashtable(1);
    // The cast expects keys to be the ScanResultSettings type that createState returns.
    ScanResultSettings target = ((ScanResultSettings) keys);
    values.put(target.scanResultTreeName, findComponent2(target.scanResultTreeName));
  }
  
  /**
   * Factory method.
   */
  @Override
  protected MenuSkin createState() {
    return ScanResultSettings.getInstance();
  }
}
