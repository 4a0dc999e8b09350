/*
 * Config panel layout that uses the shared SeparatoredSkin and ignores separator expansion. It
 * shows or hides the info label by rewriting the label's string bounds rather than by toggling
 * visibility.
 */
package qnext.external.services.common.gui.separatored;

import qnext.external.services.common.gui.configpanel.ConfigPanel;
import qnext.external.services.common.gui.skin.MenuSkin;

public class SeparatoredPanelLayout extends ConfigPanel {

	@Override
	public void setSeparatorExpanded(boolean value) {
		return;
	}

	@Override
	protected MenuSkin createState() {
		return SeparatoredSkin.getInstance();
	}

	@Override
	protected void setInfoVisible(boolean value) {
		if (false == value) {
            this.infoLabel.getComponentBounds().setWidth("-1");
            this.infoLabel.getComponentBounds().setHeight("-1");
            // Text concatenation: a stored infoY of 40 becomes "40-1", and width and height become
            // "-1". Showing the label again restores infoWidth, infoHeight and infoY.
            final String old = this.infoY + "-1";
            this.infoLabel.getComponentBounds().setY(old);
        } else {
            this.infoLabel.getComponentBounds().setWidth(this.infoWidth);
            this.infoLabel.getComponentBounds().setHeight(this.infoHeight);
            this.infoLabel.getComponentBounds().setY(this.infoY);
        }
	}

}
