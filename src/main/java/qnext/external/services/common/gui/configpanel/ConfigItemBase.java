/*
 * Base for a configuration item whose display data comes from skin properties named by its
 * ConfigPanelKeys state. When the skin is initialised, it loads an icon and three strings, storing
 * null for missing or blank values. It also sends state actions back to the skin as "key=value"
 * strings built on the state's base key.
 */
package qnext.external.services.common.gui.configpanel;

import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

import qnext.external.services.common.gui.skin.MenuSkin;
import qnext.external.services.common.gui.skin.SkinStateBase;
import qnext.external.services.develop.diagnostics.DebugLog;

public abstract class ConfigItemBase extends SkinStateBase {

  protected ConfigPanelKeys keys;

  /**
   * Returns the string, or null when it is null, empty or the literal "null".
   */
  public static String nullIfBlank(String s) {
    if ((null == s) || (0 == s.length()) ||
        s.equalsIgnoreCase("null"))
      return null;
    return s;
  }

  private ImageIcon icon;
  private String displayName;
  private String description;
  private String title;

  protected ConfigItemBase() {
    // Requires the inherited state to be a ConfigPanelKeys; any other state makes this cast throw
    // during construction.
    this.keys = (ConfigPanelKeys) super.state;
  }

  @Override
  protected void onInitialized() {

    super.onInitialized();
    // All four lookups share one try block, so an exception leaves the field being loaded and
    // every later one null; it is logged only at debug level.
    try {
      icon = Skin.findImage(keys.cfgTreeImageKey);
      Skin api = getSkinApi().getSkin();
      displayName = nullIfBlank(api.getProperty(keys.displayNameKey));
      description = nullIfBlank(api.getProperty(keys.descriptionKey));
      title = nullIfBlank(api.getProperty(keys.titleKey));
    } catch (Exception e) {
      DebugLog.logThrowableAt(e, DebugLog.Level.DEBUG);
    }
  }

  public ImageIcon getIcon() { return icon; }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription2() {
    return description;
  }

  public String getTitle2() { return title; }

  protected void fireStateBoolean(String key, boolean on) {
    fireState(key, String.valueOf(on));
  }

  protected void fireState(String key, String value) {

    // For a base key B, fireStateBoolean("Enabled", true) sends "BEnabled=true". Failures are
    // logged at warn level and not rethrown.
    String stateKey = ((MenuSkin) createDelegate()).getBaseKey() + key + "=" + value;
    Skin api = getSkinApi().getSkin();
    try {
      api.performStateAction(stateKey);
    } catch (Exception e) {
      DebugLog.log("Exception:" + e + e.getMessage() + "when try to fire state: " +
          stateKey + ":", DebugLog.Level.WARN, false);
      DebugLog.logThrowableAt(e, DebugLog.Level.WARN);
    }
  }
}
