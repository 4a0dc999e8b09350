/*
 * Config panel layout that takes its skin from the shared NoSubtitleSkin. Calls that set separator
 * expansion or the title have no effect here.
 */
package qnext.external.services.common.gui.nosubtitle;

import qnext.external.services.common.gui.configpanel.ConfigPanel;
import qnext.external.services.common.gui.skin.MenuSkin;

public class NoSubtitlePanelLayout extends ConfigPanel {

	@Override
	protected MenuSkin createState() {
		return NoSubtitleSkin.getInstance();
	}

	@Override
	public void setSeparatorExpanded(boolean isExpanded) {
	}

	@Override
	public void setTitle(String title) {
	}

}
