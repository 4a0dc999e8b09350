/*
 * Lazily created single shared container skin named "ContainerSeparatored". Because getInstance is
 * synchronized, concurrent first calls still create only one instance, and the private constructor
 * blocks any other creation.
 */
package qnext.external.services.common.gui.separatored;

import qnext.external.services.common.gui.configpanel.ConfigPanelContainer;

class SeparatoredSkin extends ConfigPanelContainer {
	private static SeparatoredSkin instance;

    private SeparatoredSkin() {
        super();
    }

    public static synchronized ConfigPanelContainer getInstance() {
        if (null == SeparatoredSkin.instance) {
        	SeparatoredSkin.instance = new SeparatoredSkin();
        }
        return SeparatoredSkin.instance;
    }

	@Override
	protected String getSkinName() {
		return "ContainerSeparatored";
	}

}
