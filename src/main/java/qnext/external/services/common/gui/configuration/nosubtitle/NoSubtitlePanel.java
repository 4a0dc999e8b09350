package qnext.external.services.common.gui.configuration.nosubtitle;

import qnext.external.services.common.gui.configuration.panel.ConfigurationPanel;
import qnext.external.services.common.gui.skinsupport.MenuItemBase;

/**
 *This class provide "real" view and "long" setter for
 *each configuration panel without subtitle.
 *
 */
public class NoSubtitlePanel extends ConfigurationPanel {

    protected MenuItemBase createLayout() {
        return NoSubtitlePanelContainer.getInstance();
    }

    /**
     * Title and separator are ignored; the panel's header appears elsewhere.
     */
    public void setTitle(String title) {
        // not valid in subtitle view
    }

    public void setSeparatorVisible(boolean on) {
        // not valid in subtitle view
    }
}
