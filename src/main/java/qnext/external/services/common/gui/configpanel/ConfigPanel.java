/*
 * Binds a configuration panel's skinned components, looked up by the keys of the shared
 * ConfigPanelContainer state, once the skin is initialised. Callers fill the wrapper panel with
 * components, set the title and info text, and call refreshLayout to resize and repaint. The info
 * text and hand image are shown or hidden as a pair by rewriting their skin bounds strings. For
 * that, the original bounds are kept so they can be restored, and the separator is collapsed or
 * expanded the same way.
 */
package qnext.external.services.common.gui.configpanel;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.MenuSkin;
import qnext.external.services.common.gui.skin.SkinStateBase;

public class ConfigPanel extends SkinStateBase {

  protected InstancePanel wrapperPanel;

  protected InstanceLabel titleLabel;
  protected InstanceLabel infoLabel;
  protected InstanceImage handImage;

  protected InstancePanel separatorPanel;

  /**
   * True only when both the hand image and the info label exist; setInfoVisible does nothing
   * otherwise.
   */
  private boolean hasInfo = false;
  private boolean hasSeparator = false;

  /**
   * Bounds are held as the skin's strings, not numbers, so they can be written back unchanged when
   * the info is shown again.
   */
  protected String infoWidth;
  protected String infoHeight;
  protected String handWidth;
  protected String handHeight;
  protected String infoY;


  protected String separatorWidth;
  protected String separatorHeight;

  protected String handOffsetY;


  @Override
  protected MenuSkin createState() {
    return ConfigPanelContainer.getInstance();
  }

  @Override
  protected void onInitialized() {
    super.onInitialized();

    bindComponents();
  }

  protected void bindComponents() {
    // Any component missing from the skin stays null. hasInfo and hasSeparator record which
    // optional parts can be changed safely.
    wrapperPanel = (InstancePanel) findComponent2(
        ((ConfigPanelContainer) state).panelWrapperKey);

    titleLabel =  (InstanceLabel) findComponent2(
        ((ConfigPanelContainer) state).titleLabelKey);

    infoLabel =  (InstanceLabel) findComponent2(
        ((ConfigPanelContainer) state).infoLabelKey);

    handImage =  (InstanceImage) findComponent2(
        ((ConfigPanelContainer) state).handImageKey);

    separatorPanel = (InstancePanel) findComponent2(
        ((ConfigPanelContainer) state).separatorKey);

    // get hand desirable position
    handOffsetY = getSkinApi().getSkin().getProperty("Container.Hand.Offset.Y");


    if (null != infoLabel) {

      infoWidth = infoLabel.getComponentBounds().getWidth();
      infoHeight = infoLabel.getComponentBounds().getHeight();
      infoY = infoLabel.getComponentBounds().getY();

    }

    if (null != handImage) {
      handWidth = handImage.getComponentBounds().getWidth();
      handHeight = handImage.getComponentBounds().getHeight();
    }

    if ((null != handImage) && (null != infoLabel)) {
      hasInfo = true;
    }

    if (null != separatorPanel) {

      separatorWidth = separatorPanel.getComponentBounds().getWidth();
      separatorHeight = separatorPanel.getComponentBounds().getHeight();

      hasSeparator = true;
    }

  }

  @Override
  public void refreshSkin(){
    super.refreshSkin();
  }

  public void setPanelLayout(BorderLayout layout) {
    wrapperPanel.setLayout(layout);
  }

  public void clearPanel() {
    wrapperPanel.removeAll();
  }

  public void addComponent(JComponent component) {

    wrapperPanel.add(component);
  }

  public void refreshLayout() {

    getSkinContentPane2().resizeComponents();
    wrapperPanel.repaint();
  }

  /**
   * A null title clears the label instead of being passed on.
   */
  public void setTitle(String title) {
    if (null == title) {
      titleLabel.setText("");
    } else {
      titleLabel.setText(title);
    }
  }

  /**
   * Null hides the info and hand. Otherwise both are shown and the text is set, so setInfo("")
   * still shows them with an empty label.
   */
  public void setInfo(String info) {

    if (null == info) {
      setInfoVisible(false);
    } else {
      setInfoVisible(true);
      if (null != infoLabel) {
        infoLabel.setText(info);
      }
    }
  }

  public void setSeparatorExpanded(boolean expanded) {

    if (false == hasSeparator) {
      return;
    }

    if (false == expanded) {
      // Height "-1" collapses the separator; "8" restores a fixed height instead of the height
      // read at bind time.
      separatorPanel.getComponentBounds().setHeight("-1");
    } else {
      separatorPanel.getComponentBounds().setHeight("8");
    }

  }

  protected void setInfoVisible(boolean visible) {

    if (false == hasInfo) {
      return;
    }

    if (false == visible) {
      infoLabel.getComponentBounds().setWidth("-1");
      infoLabel.getComponentBounds().setHeight("-1");

      // correct startY of the label
      String newY = infoY + "-" + handOffsetY;
      infoLabel.getComponentBounds().setY(newY);

      handImage.getComponentBounds().setWidth("-1");
      handImage.getComponentBounds().setHeight("-1");
    } else {

      infoLabel.getComponentBounds().setWidth(infoWidth);
      infoLabel.getComponentBounds().setHeight(infoHeight);
      infoLabel.getComponentBounds().setY(infoY); // set original position

      handImage.getComponentBounds().setWidth(handWidth);
      handImage.getComponentBounds().setHeight(handHeight);
    }
  }

    @Override
    public int getPanelType() {

      return super.getPanelType();
    }

}
