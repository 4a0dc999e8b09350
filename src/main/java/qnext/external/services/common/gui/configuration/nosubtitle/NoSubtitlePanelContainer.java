/*
 * Singleton panel container layout for the no-subtitle pages, keyed under its own suffix.
 */
package qnext.external.services.common.gui.configuration.nosubtitle;

import qnext.external.services.common.gui.configuration.panel.ConfigurationPanelContainer;

/**
 *This class presents a product skin structure to store and wrappe configuration panels.
 *
 */
class NoSubtitlePanelContainer extends ConfigurationPanelContainer {

    static private NoSubtitlePanelContainer instance = null;

    /**
     * Private so only getInstance creates it; it holds its own static instance, separate from the
     * base class singleton.
     */
    private NoSubtitlePanelContainer() {
    }

    static public synchronized ConfigurationPanelContainer getInstance() {
        if (null == instance) {
            instance = new NoSubtitlePanelContainer();
        }
        return instance;
    }

    protected String getSuffix() {
        return "PanelContainerNoSubtitle";
    }
}
