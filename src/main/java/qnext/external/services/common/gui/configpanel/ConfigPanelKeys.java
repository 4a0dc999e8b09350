package qnext.external.services.common.gui.configpanel;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.gui.skin.MenuSkin;

public abstract class ConfigPanelKeys extends MenuSkin {

  /**
   * Built once during construction from getPrefix(), getMenuItemKey() and getSkinName(). Later
   * changes to those values do not update these keys.
   */
  public final String descriptionKey = getPrefix() + "Description";
  public final String titleKey =  getPrefix() + "Title";
  public final String displayNameKey =  getPrefix() + "DisplayName";
  public final String cfgTreeImageKey = getMenuItemKey() + "CfgTree." + getSkinName();

  protected ConfigPanelKeys() {
    super(1);
  }

  /** The service whose skin holds the keys of the section. */
  protected abstract ServiceConstants getServiceConstants();

  /** The name of the configuration section, as its keys are named in the skin. */
  protected abstract String getSectionName();

  @Override
  protected ServiceConstants getSkinProvider() {
    return getServiceConstants();
  }

  @Override
  protected String getSkinName() {
    return getSectionName();
  }

  /** The prefix of the keys of the section's components. */
  public String getSectionPrefix() {
    return getPrefix();
  }

  /** The prefix of the keys of the service, not scoped to a section. */
  public String getServicePrefix() {
    return getSkinProvider().getSmallSkinPrefix() + ".";
  }

  /** The name of the section's skin actions. */
  public String getActionPrefix() {
    return getBaseKey();
  }

}
