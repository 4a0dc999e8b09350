package qnext.external.services.jukebox.configurator.panels;

import java.util.Hashtable;

import qnext.external.services.common.gui.skin.MenuSkin;
import qnext.external.services.jukebox.configurator.base.ConfigPanel;

/**
 * This class extends the ConfigPanel in order to hold
 * some mapping of keys for quality actions and encoding
 * options settings.
 */
public class QualityPanel extends ConfigPanel {

  /**
   * Updates internal structures.
   * After this update the media scan interval key is mapped
   * to its component.
   */
  @Override
  protected void onInitialized() {
    // Base initialisation runs first, then the value map is rebuilt.
    super.onInitialized();

    // A new map replaces the previous one on each call and holds only the scan interval entry.
    values = new Hashtable(1);
    // The cast expects keys to be a MediaScanSettings, the type createState returns.
    MediaScanSettings target = ((MediaScanSettings) keys);
    values.put(target.scanIntervalKey, findComponent2(target.scanIntervalKey));
  }

  /**
   * Factory method.
   */
  @Override
  protected MenuSkin createState() {
    return MediaScanSettings.getInstance();
  }
  
  /**
   * Sets the QualityLow property and fires an action if it was set.
   */
  public void setQualityLow(boolean select) {
    // The value is stored as "true" or "false". An action fires only when setProperty returns
    // true; otherwise nothing is sent.
    if (true == setProperty(QualityKeys.qualityLowValue, String.valueOf(select))) {
      fireAction();
    }
  }

  /**
   * Sets the QualityBest property and fires an action if it was set.
   */
  public void setQualityBest(boolean select) {
    if (true == setProperty(QualityKeys.qualityBestValue, String.valueOf(select))) {
      fireAction();
    }
  }

  /**
   * Sets the BackgroundEncoding property and fires an action if it was set.
   */
  public void setBackgroundEncoding(boolean select) {
    if (true == setProperty(QualityKeys.backgroundEncodingToken, String.valueOf(select))) {
      fireAction();
    }
  }
}
