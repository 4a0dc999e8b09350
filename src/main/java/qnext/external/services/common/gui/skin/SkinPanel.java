package qnext.external.services.common.gui.skin;

import javax.swing.JPanel;

import com.zalrelix.skin.SkinWindow;

/**
 * Base of a service's skinned panel: the skin window it is laid out from, whose components it finds
 * by their keys.
 */
public class SkinPanel extends JPanel implements SkinContainer.Form {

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

	private SkinContainer context;

	/** The skin of the form the panel shows in a dialog; none for a plain panel. */
	protected SkinDefinition createDefinition() {
		return null;
	}

	/** Finds the form's components once its frame is built. */
	protected void initComponents() {
	}

	public SkinDefinition getDefinition() {
		return createContext().getDefinition();
	}

	/** The container that shows the panel's form as a dialog. */
	public SkinContainer createContext() {
		if (null == context) {
			context = new SkinContainer(createDefinition(), this);
		}
		return context;
	}

	/** Builds the form's dialog and finds its components. */
	public void build() {
		if (null == window) {
			window = createContext().getSkinFrame().getSkinContentPane();
			initComponents();
		}
	}
}
