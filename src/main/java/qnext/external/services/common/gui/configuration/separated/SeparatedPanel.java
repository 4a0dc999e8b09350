package qnext.external.services.common.gui.configuration.separated;

import qnext.external.services.common.gui.configuration.panel.ConfigurationPanel;
import qnext.external.services.common.gui.skinsupport.MenuItemBase;

/**
 *This class provide "real" view and "long" setter for
 *each configuration panel in the separated layout.
 *
 */
public class SeparatedPanel extends ConfigurationPanel {

    /**
     * The layout is the separated container singleton, not the base container.
     */
    protected MenuItemBase createLayout() {
        return SeparatedPanelContainer.getInstance();
    }

    public void setSeparatorVisible(boolean on) {
        // not valid in separator view
    }

    /**
     * This version does nothing when infoLabel does not exist and, unlike the base version, does not
     * touch the hand image. Collapsing shifts Y by one, e.g. "20" becomes "20-1".
     */
    protected void setSizeExpanded(boolean expanded) {
        if (null == infoLabel) {
            return;
        }
        if (false == expanded) {
            infoLabel.getComponentBounds().setWidth("-1");
            infoLabel.getComponentBounds().setHeight("-1");
            String newY = infoY + "-1";
            infoLabel.getComponentBounds().setY(newY);
        } else {
            infoLabel.getComponentBounds().setWidth(infoWidth);
            infoLabel.getComponentBounds().setHeight(infoHeight);
            infoLabel.getComponentBounds().setY(infoY);
        }
    }

}
