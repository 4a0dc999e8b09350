package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinFrame;

/**
 * A service dialog that shows itself in a skinned frame, which its subclass builds and sets.
 */
public class SkinDialog {

	private SkinFrame skinFrame;

	/** The container of a dialog built from a skin definition's form, when there is one. */
	protected SkinContainer controller;

	public SkinDialog() {
	}

	public SkinFrame getSkinFrame() {
		return (null == skinFrame && null != controller) ? controller.getSkinFrame() : skinFrame;
	}

	public void setSkinFrame(SkinFrame skinFrame) {
		this.skinFrame = skinFrame;
	}

	public void setVisible(boolean visible) {
		if (null != getSkinFrame()) {
			getSkinFrame().setVisible(visible);
		}
	}

	public void dispose() {
		if (null != skinFrame) {
			skinFrame.dispose();
			skinFrame = null;
		}
		if (null != controller) {
			controller.dispose();
		}
	}
}
