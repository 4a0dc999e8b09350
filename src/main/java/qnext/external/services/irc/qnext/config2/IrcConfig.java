package qnext.external.services.irc.qnext.config2;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;
import java.awt.Insets;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.skin.SkinThreads;

/**
 * Configuration for IRC.
 */
public final class IrcConfig extends ServiceBase {
  /** SkinThreads key for the IRC dialog. */
  private static final String PROPERTIES_KEY = "Irc.Config.Properties";

  /** SkinThreads property for the width. */
  public static final String DIALOG_WIDTH_KEY = "Irc.Config.PropertiesTreeDlg.width";
  /** SkinThreads property for the height. */
  public static final String DIALOG_HEIGHT_KEY = "Irc.Config.PropertiesTreeDlg.height";
  /** SkinThreads property for the min width. */
  public static final String DIALOG_MIN_WIDTH_KEY = DIALOG_WIDTH_KEY + ".min";
  /** SkinThreads property for the min height. */
  public static final String DIALOG_MIN_HEIGHT_KEY = DIALOG_HEIGHT_KEY + ".min";
  /** SkinThreads property for the max width. */
  public static final String DIALOG_MAX_WIDTH_KEY = DIALOG_WIDTH_KEY + ".max";
  /** SkinThreads property for the max height. */
  public static final String DIALOG_MAX_HEIGHT_KEY = DIALOG_HEIGHT_KEY + ".max";
  /** SkinThreads property for the Tree width. */
  public static final String TREE_WIDTH_KEY = "Irc.Config.PropertiesTreeDlg.Tree.width";

  /** Default size. */
  private static final Dimension DEFAULT_SIZE =  new Dimension(520, 390);
  /** Default size (alternate). */
  private static final Dimension DEFAULT_SIZE_ALT = DEFAULT_SIZE;
  /** Max size. */
  private static final Dimension MAX_SIZE = new Dimension(2000, 2000);

  /** Large size. */
  public static final Dimension LARGE_SIZE = new Dimension(580, 420);
  /** Medium size. */
  public static final Dimension MEDIUM_SIZE = new Dimension(500, 280);
  /** Full size. */
  public static final Dimension FULL_SIZE = MAX_SIZE;

  /** Default working size of the tree panel. */
  public static final int TREE_DEFAULT_WIDTH = 140;
  /** Default x,y position of the config dialog in the core. */
  public static final int DEFAULT_ORIGIN = 0;

  private static IrcConfig instance;

  private IrcConfig() {
  }

  /**
   * Synchronized so concurrent callers share one instance.
   */
  public static synchronized IrcConfig getInstance() {
    if (null == instance) {
      instance = new IrcConfig();
    }
    return instance;
  }

  /**
   * {@inheritDoc}
   * Implementation returns "irc".
   */
  @Override
  public String getServiceName() {
    return "irc";
  }

  /**
   * {@inheritDoc}
   * Implementation returns "PLIRC".
   */
  @Override
  public String getProductCode() {
    return "PLIRC";
  }

  /**
   * {@inheritDoc}
   * Returns "IRC" for locations 1 through 4; any other location is logged
   * as invalid and handled by the super class.
   */
  @Override
  public String getLocationName(int location) {
    // Locations 1 to 4 all map to the same name. Anything else is logged and left to
    // ServiceBase.
    if (location != 1 && location != 2 && location != 3 && location != 4) {
      ErrorLogger.log("Invalid location id: " + location, ErrorLogger.LogLevel.ERROR, true);
      return super.getLocationName(location);
    }
    return "IRC";
  }

  /**
   * {@inheritDoc}
   * Only location 1 reads its size from the skin; other locations are
   * logged as invalid and get the default size.
   *
   * @param skin The skin for the current location.
   * @param mode The location for which the size is requested.
   * @param sizeMode The size mode for which the size is requested.
   * @return Dimension The size read from the skin, or the default size.
   */
  @Override
  public Dimension getSkinSize(Skin skin, int mode, int sizeMode) {
    Dimension size;
    // sizeMode 2 selects MAX_SIZE (2000x2000). sizeMode 1 and any other value both give 520x390,
    // because DEFAULT_SIZE_ALT is the same object as DEFAULT_SIZE.
    if (sizeMode == 2) {
      size = MAX_SIZE;
    } else if (sizeMode == 1) {
      size = DEFAULT_SIZE_ALT;
    } else {
      size = DEFAULT_SIZE;
    }
    // Only mode 1 consults the skin, passing the chosen size along. Any other mode is logged and
    // gets the chosen size unchanged.
    if (mode == 1) {
      size = SkinThreads.getSize(skin,
          PROPERTIES_KEY, sizeMode, size);
    } else {
      ErrorLogger.log("Invalid location id: " + mode, ErrorLogger.LogLevel.ERROR, true);
    }
    // The static Dimension constants are shared and mutable, so a caller that resizes the returned
    // object changes them for everyone.
    return size;
  }

  /**
   * {@inheritDoc}
   * Implementation returns "Irc".
   */
  @Override
  public String getDisplayName() {
    return "Irc";
  }

  /**
   * Explicitly defined mini-size for the IrcConfig dialog box.
   */
  public Dimension getMiniSize() {
    // A new Dimension on each call, so callers may modify it.
    return new Dimension(260, 200);
  }

  /**
   * {@inheritDoc}
   * Implementation returns insets of 40, 0, 100, 100.
   */
  @Override
  public Insets getInsets() {
    // AWT order is top, left, bottom, right.
    return new Insets(40, 0, 100, 100);
  }

  /**
   * The folder of the service's files under a user's Qnext folder: "irc", relative, as the DCC
   * download folders are made of the Qnext folder, the user's id and this.
   */
  @Override
  public String getBaseDir() {
    return getUserDirName();
  }

  /**
   * Implementation value is "services/irc.jar".
   */
  public String getJarPath() {
    // Built from getServiceName, so it yields "services/irc.jar".
    return "services/"+getServiceName()+".jar";
  }

  /**
   * Implementation value is "qnext/external/services/irc/irc_servers.xml".
   */
  public String getServersPath() {
    // "qnext/external/services/irc/" + "irc_servers.xml".
    return BASE_PATH + SERVERS_FILE_NAME;
  }

  /**
   * Implementation returns "irc_servers.xml".
   */
  public String getServersFileName() {
    return SERVERS_FILE_NAME;
  }

  /**
   * Implementation returns "irc_config.xml".
   */
  public String getConfigFileName() {
    return CONFIG_FILE_NAME;
  }

  private static final String BASE_PATH = "qnext/external/services/irc/";
  private static final String SERVERS_FILE_NAME = "irc_servers.xml";
  private static final String CONFIG_FILE_NAME = "irc_config.xml";
}
