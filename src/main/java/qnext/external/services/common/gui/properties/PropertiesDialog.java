package qnext.external.services.common.gui.properties;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;

import javax.swing.Icon;

import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.common.gui.skin.SkinPanelBase;

/**
 * Skinned properties panel whose components are resolved by name from the PropertiesKeys
 * constants. All component getters return null until onInitialized has run.
 */
public class PropertiesDialog extends SkinPanelBase { 

  // ====================================================================
  // Constants
  // ====================================================================

  private static final String PACKAGE_PATH = "qnext/external/services/common";
  private static final String XML_FILE = "properties.xml";

  // ====================================================================
  // Members
  // ====================================================================

  private InstanceTable table;

  private InstanceLabel fileNameLabel;

  private InstanceImage image;

  private InstanceButton okButton;

  private InstanceButton cancelButton;

  private InstanceButton updateButton;

  private boolean dirty;

  /**
   * createDelegate returns this one instance on every call rather than a new delegate.
   */
  private PropertiesKeys keys = new PropertiesKeys();

  // ====================================================================
  // Public properties
  // ====================================================================

  /** Returns the resource path of the dialog. */
  public String getTitle() {
    return PACKAGE_PATH;
  }

  /** Returns the dialog name. */
  public String getDescription() {
    return PropertiesKeys.DIALOG_NAME;
  }

  /** Returns the name of the skin XML file. */
  public String getTitleKey() {
    return XML_FILE;
  }

  /** Returns the key constants of the dialog. */
  @Override
  public SkinBase createDelegate() {
    return keys;
  }

  /** Looks up the dialog components. */
  @Override
  protected void onInitialized() {
    super.onInitialized();
    // Each cast assumes the skin declares the named component with the matching type; a different
    // type throws ClassCastException during initialization.
    table = (InstanceTable) findComponent2(PropertiesKeys.TABLE);
    fileNameLabel = (InstanceLabel) findComponent2(PropertiesKeys.FILE_NAME_LABEL);
    image = (InstanceImage) findComponent2(PropertiesKeys.IMAGE);
    okButton = (InstanceButton) findComponent2(PropertiesKeys.OK_BUTTON);
    updateButton = (InstanceButton) findComponent2(PropertiesKeys.UPDATE_BUTTON);
    cancelButton = (InstanceButton) findComponent2(PropertiesKeys.CANCEL_BUTTON);
  }

  /**
   * Returns the properties table.
   * 
   * @return the properties table
   */
  public InstanceTable getTable() {
    return table;
  }

  /** Returns the icon of the table's rows, or null when the skin has none. */
  public Icon getRowIcon() {
    return Skin.findImage(PropertiesKeys.ROW_ICON, true);
  }

  /** Returns the id of the component template of the table's text. */
  public String getTableStyleId() {
    return PropertiesKeys.TABLE_STYLE;
  }

  /**
   * Returns the file name label. 
   * 
   * @return the file name label
   */
  public InstanceLabel getFileNameLabel() {
    return fileNameLabel;
  }

  /**
   * Returns the preview image. 
   * 
   * @return the preview image
   */
  public InstanceImage getImage() {
    return image;
  }

  /**
   * Returns the OK button. 
   * 
   * @return the OK button
   */
  public InstanceButton getOkButton() {
    return okButton;
  }

  /**
   * Returns the Cancel button. 
   * 
   * @return the Cancel button
   */
  public InstanceButton getCancelButton() {
    return cancelButton;
  }

  /**
   * Returns the Update button. 
   * 
   * @return the Update button
   */
  public InstanceButton getUpdateButton() {
    return updateButton;
  }

  /**
   * Returns the dirty flag, which is used as the modal state of the dialog.
   * 
   * @return the dirty flag
   */
  @Override
  public boolean isModal() {
    // The dialog is modal exactly while dirty is set; dirty starts false, so a new dialog is
    // non-modal until setDirty(true) is called.
    return dirty;
  }

  /**
   * Sets the dirty flag.  
   * 
   * @param dirty the new flag value
   * @see #isModal()
   */
  public void setDirty(boolean dirty) {
    // No repaint or other side effect; the new modal state is only seen by the next isModal call.
    this.dirty = dirty;
  }
}
