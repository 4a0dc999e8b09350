/*
 * Wraps one configuration page in a skinned container: bindViews looks up the content panel,
 * title, info label, hand image and separator by the container's keys and records their original
 * bounds strings. Callers then fill the content panel and set title and info text; a null info
 * collapses the info label and hand image, while later non-null text restores the recorded sizes.
 * Subclasses swap the layout singleton and disable parts they lack.
 */
package qnext.external.services.common.gui.configuration.panel;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skinsupport.MenuItemBase;
import qnext.external.services.common.gui.skinsupport.SkinPage;

/**
 *This class provide "real" view and "long" setter for
 *each configuration panel.
 *
 */
public class ConfigurationPanel extends SkinPage {

    protected InstancePanel contentPanel;
    protected InstanceLabel titleLabel;
    protected InstanceLabel infoLabel;
    protected InstanceImage handImage;
    protected InstancePanel separatorPanel;

    /**
     * Bounds are kept as skin strings, not numbers, and captured once in bindViews so every expand
     * restores the skin's original values.
     */
    protected String infoWidth;
    protected String infoHeight;
    protected String handWidth;
    protected String handHeight;
    protected String infoY;
    protected String separatorWidth;
    protected String separatorHeight;
    protected String handOffsetY;

    /**
     * Set only in bindViews when the matching components were found; they guard the resize methods
     * against absent parts.
     */
    private boolean hasInfoAndHand = false;
    private boolean hasSeparator = false;

    protected MenuItemBase createLayout() {
        return ConfigurationPanelContainer.getInstance();
    }

    protected void bindComponents() {
        super.bindComponents();
        bindViews();
    }

    protected void bindViews() {
        contentPanel = (InstancePanel)findComponent(((ConfigurationPanelContainer)skinLayout).wrapperKey);
        titleLabel = (InstanceLabel)findComponent(((ConfigurationPanelContainer)skinLayout).titleLabelKey);
        infoLabel = (InstanceLabel)findComponent(((ConfigurationPanelContainer)skinLayout).infoLabelKey);
        handImage = (InstanceImage)findComponent(((ConfigurationPanelContainer)skinLayout).handKey);
        separatorPanel = (InstancePanel)findComponent(((ConfigurationPanelContainer)skinLayout).separatorKey);
        // Read from the skin properties rather than the container keys; used only when collapsing
        // the info label.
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
        // Collapsing touches both components, so the flag needs both to exist.
        if (null != handImage && null != infoLabel) {
            hasInfoAndHand = true;
        }

        if (null != separatorPanel) {
            separatorWidth = separatorPanel.getComponentBounds().getWidth();
            separatorHeight = separatorPanel.getComponentBounds().getHeight();
            hasSeparator = true;
        }
    }

    public void refresh() {
        super.refresh();
    }

    public void setContentLayout(BorderLayout layout) {
        contentPanel.setLayout(layout);
    }

    public void clearContent() {
        contentPanel.removeAll();
    }

    public void addContent(JComponent component) {
        contentPanel.add(component);
    }

    /**
     * Resizes the skin view before repainting so newly added content is laid out first.
     */
    public void refreshContent() {
        getSkinView().resizeComponents();
        contentPanel.repaint();
    }

    public void setTitle(String title) {
        if (null == title) {
            titleLabel.setText("");
        } else {
            titleLabel.setText(title);
        }
    }

    /**
     * A null text only collapses the area and leaves the label's old text in place.
     */
    public void setInfo(String text) {
        if (null == text) {
            setSizeExpanded(false);
        } else {
            setSizeExpanded(true);
            if (null != infoLabel) {
                infoLabel.setText(text);
            }
        }
    }

    /**
     * Height "-1" hides the separator and "8" shows it; with no separator found this does nothing.
     */
    public void setSeparatorVisible(boolean on) {
        if (false == hasSeparator) {
            return;
        }
        if (false == on) {
            separatorPanel.getComponentBounds().setHeight("-1");
        } else {
            separatorPanel.getComponentBounds().setHeight("8");
        }
    }

    protected void setSizeExpanded(boolean expanded) {
        if (false == hasInfoAndHand) {
            return;
        }
        if (false == expanded) {
            infoLabel.getComponentBounds().setWidth("-1");
            infoLabel.getComponentBounds().setHeight("-1");
            // Y becomes a string expression, e.g. infoY "20" and handOffsetY "5" give "20-5";
            // expanding puts back the recorded "20".
            String newY = infoY + "-" + handOffsetY;
            infoLabel.getComponentBounds().setY(newY);
            handImage.getComponentBounds().setWidth("-1");
            handImage.getComponentBounds().setHeight("-1");
        } else {
            infoLabel.getComponentBounds().setWidth(infoWidth);
            infoLabel.getComponentBounds().setHeight(infoHeight);
            infoLabel.getComponentBounds().setY(infoY);
            handImage.getComponentBounds().setWidth(handWidth);
            handImage.getComponentBounds().setHeight(handHeight);
        }
    }

    public int getOrder() {
        return super.getOrder();
    }
}
