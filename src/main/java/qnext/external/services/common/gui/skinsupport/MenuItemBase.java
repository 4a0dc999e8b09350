package qnext.external.services.common.gui.skinsupport;

import qnext.external.services.common.ServiceBase;

/**
 * Tracks label prefixes for menu items. Every service should inherit from it and override the 'getServices'
 * function.
 */
public abstract class MenuItemBase extends GuiKeys {
  public static final int TYPE_PRIMARY = 1;
  public static final int TYPE_SECONDARY = 2;
  public static final int TYPE_DEFAULT = 3;

  private static final String MENU_ITEM_PREFIX = "MenuItem.";
  /** Menu namespace can be one from 3: configuration, client, or common namespace */
  private final int type;
  private final String prefix;
  private final String dottedPrefix;
  private final String itemPrefix;

  /**
   * Runs getServices() and getSuffix() while the object is still being built, so overrides are
   * called before subclass fields are set and must not depend on them.
   */
  protected MenuItemBase(int type) {
    this.type = type;
    // Type 2 takes the client name and type 1 the config name; any other value, including
    // TYPE_DEFAULT, falls back to the product code.
    if (TYPE_SECONDARY == this.type)
      prefix = new StringBuffer().append(getServices().getClientName()).append(getSuffix()).toString();
    else if (TYPE_PRIMARY == this.type)
      prefix = new StringBuffer().append(getServices().getConfigName()).append(getSuffix()).toString();
    else
      prefix =
          new StringBuffer().append(getServices().getProductCode()).append(getSuffix()).toString();
    // A prefix of "X" gives "X.".
    dottedPrefix = new StringBuffer().append(prefix).append(".").toString();
    // Display name followed by ".MenuItem.", for example "X.MenuItem.".
    itemPrefix =
        new StringBuffer().append(getServices().getDisplayName()).append(".").append(MENU_ITEM_PREFIX).toString();
  }

  public String getPrefix() {
    return prefix;
  }

  public String getDottedPrefix() {
    return dottedPrefix;
  }

  protected String getSuffix() {
    return "";
  }

  protected String getItemPrefix() {
    return itemPrefix;
  }

  /**
   * Function should be overridden by every consumer to return its instance of ServiceBase
   */
  protected abstract ServiceBase getServices();
}
