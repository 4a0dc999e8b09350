/*
 * Singleton panel container layout for the separated pages, keyed under its own suffix.
 */
package qnext.external.services.common.gui.configuration.separated;

import qnext.external.services.common.gui.configuration.panel.ConfigurationPanelContainer;

/**
 *This class presents a product skin structure to store and wrappe configuration panels.
 *
 */
class SeparatedPanelContainer extends ConfigurationPanelContainer {

    static private SeparatedPanelContainer instance = null;

    /**
     * Private so only getInstance creates it; its static instance is separate from the base class
     * singleton.
     */
    private SeparatedPanelContainer() {
    }

    static public synchronized ConfigurationPanelContainer getInstance() {
        if (null == instance) {
            instance = new SeparatedPanelContainer();
        }
        return instance;
    }

    protected String getSuffix() {
        return "ContainerSeparatored";
    }
}
