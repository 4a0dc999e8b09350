package qnext.external.services.common.gui.skin;

import javax.swing.JPanel;

import com.zalrelix.skin.SkinWindow;

/**
 * Base of a service's skinned panel: the skin window it is laid out from, whose components it finds
 * by their keys.
 */
public class SkinPanel extends JPanel {

	private SkinWindow window;

	public SkinPanel() {
	}

	public SkinPanel(SkinWindow window) {
		this.window = window;
	}

	public void setWindow(SkinWindow window) {
		this.window = window;
	}

	public SkinWindow getWindow() {
		return window;
	}

	/** The component of that key in the panel's window, or null. */
	protected Object findComponent(String key) {
		return (null == window) ? null : window.findComponent(key);
	}
}
