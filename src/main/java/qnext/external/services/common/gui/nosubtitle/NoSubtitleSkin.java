/*
 * Lazily created single shared container skin named "PanelContainerNoSubtitle". Because
 * getInstance is synchronized, concurrent first calls still create only one instance, and the
 * private constructor blocks any other creation.
 */
package qnext.external.services.common.gui.nosubtitle;

import qnext.external.services.common.gui.configpanel.ConfigPanelContainer;

class NoSubtitleSkin extends ConfigPanelContainer {
	private static NoSubtitleSkin instance;

    private NoSubtitleSkin() {
        super();
    }

    public static synchronized ConfigPanelContainer getInstance() {
        if (null == NoSubtitleSkin.instance) {
        	NoSubtitleSkin.instance = new NoSubtitleSkin();
        }
        return NoSubtitleSkin.instance;
    }

	@Override
	protected String getSkinName() {
		return "PanelContainerNoSubtitle";
	}

}
