package qnext.external.services.common.gui.configpanel;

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

}
