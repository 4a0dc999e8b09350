/*
 * Names the skin keys shared by the service screens; several are joined at class load from a
 * private "Image." or "Common." prefix and a fixed suffix.
 */
package qnext.external.services.common.gui.skinsupport;

/**
 * <p>
 * Skin keys shared by the service GUIs.
 * </p>
 */
public abstract class GuiKeys {

  /**
   * The prefixes are declared above the constants that use them, so static initialization assigns
   * them first.
   */
  private static String COMMON_PREFIX = "Common.";
  private static String IMAGE_PREFIX = "Image.";

  /**
   * SORT_UP_ICON becomes "Image.Sort.Up" and SELECT_VIEW_ICON becomes "Common.SelectView".
   */
  public static final String SORT_UP_ICON = new StringBuffer().append(IMAGE_PREFIX).append("Sort.Up").toString();
  public static final String SORT_DOWN_ICON = new StringBuffer().append(IMAGE_PREFIX).append("Sort.Down").toString();

  public static final String SELECT_VIEW_ICON = new StringBuffer().append(COMMON_PREFIX).append("SelectView").toString();
  public static final String SELECT_ALL_ICON = new StringBuffer().append(COMMON_PREFIX).append("SelectAll").toString();
  public static final String SMALL_FILE_ICON = new StringBuffer().append(IMAGE_PREFIX).append("File.Small").toString();
  public static final String REMOVE_ICON = new StringBuffer().append(COMMON_PREFIX).append("Remove").toString();

  public static final String STATE_KEY = "InstanceState";
  public static String GUI_ENABLED_KEY = "GuiEnabled";

  public static final String SEARCH_MENU_KEY = "Menu.Main.Tools.Search";
  /**
   * The same literal is used by SkinScreen.initDefaults as a UIManager key.
   */
  public static final String ALTERNATE_COLOR_KEY = "Service.Color.List.Alternate";

  // Do not change these key names, they are also referenced in skinApi scripts
  public static final String HEADER_FONT_KEY = "Service.Font.Header";
  public static final String FRIEND_FONT_KEY = "Service.Font.Friend";
  public static final String STANDARD_FONT_KEY = "Service.Font.Standard";
}
