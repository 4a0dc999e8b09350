package qnext.external.services.common.gui.properties;

import qnext.external.services.common.gui.skin.SkinBase;

/**
 * Key constants class for {@link PropertiesDialog}. 
 */
public class PropertiesKeys extends SkinBase {
  
  // ====================================================================
  // Constants
  // ====================================================================

  public static final String DIALOG_NAME = "PROPERTIES_DLG";

  /**
   * Every key is this prefix plus a suffix, e.g. TABLE is "PROPERTIES_DLG.Table" and IMAGE is
   * "PROPERTIES_DLG.image"; the suffix case differs from key to key.
   */
  static final String PREFIX = DIALOG_NAME + ".";

  public static final String TABLE = PREFIX + "Table";

  public static final String FILE_NAME_LABEL = PREFIX + "FileName.Label";

  public static final String IMAGE = PREFIX + "image";

  public static final String OK_BUTTON = PREFIX + "OK.button";

  public static final String CANCEL_BUTTON = PREFIX + "Cancel.button";

  public static final String UPDATE_BUTTON = PREFIX + "Update.button";
  /** The icon beside each row of the table; the skin may leave it out. */
  public static final String ROW_ICON = PREFIX + "RowIcon";
  /** The component template of the table's text: the service's standard font. */
  public static final String TABLE_STYLE = "Service.Font.Standard";

}
