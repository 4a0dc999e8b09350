package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinFrame;

/**
 * A service dialog that shows itself in a skinned frame, which its subclass builds and sets.
 */
public class SkinDialog {

	private SkinFrame skinFrame;

	public SkinDialog() {
	}

	public SkinFrame getSkinFrame() {
		return skinFrame;
	}

	public void setSkinFrame(SkinFrame skinFrame) {
		this.skinFrame = skinFrame;
	}

	public void setVisible(boolean visible) {
		if (null != skinFrame) {
			skinFrame.setVisible(visible);
		}
	}

	public void dispose() {
		if (null != skinFrame) {
			skinFrame.dispose();
			skinFrame = null;
		}
	}
}
