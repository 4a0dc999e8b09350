package qnext.external.services.base.ui.skin;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import com.zalrelix.skin.SkinWindow;

import qnext.external.services.ui.swing.service.ServiceContext;
import qnext.services.api.SkinAPI;

/**
 * Base of a game board's skinned panel: the skin window it shows in, the components found there by
 * their keys, and the string properties that the skin's states follow.
 */
public abstract class SkinPanel {

	protected SkinAPI skinApi;
	protected ServiceContext serviceContext;
	protected SkinWindow window;
	protected ComponentKeys componentKeys;
	protected List builder = new ArrayList();
	private final Map properties = new HashMap();

	public SkinAPI getSkinApi() {
		return skinApi;
	}

	/** The skin services that load the panel's skin extensions. */
	public SkinAPI getSkinManager() {
		return skinApi;
	}

	public SkinWindow getWindow() {
		return window;
	}

	/** The keys the panel's components are found by when none were given. */
	protected abstract ComponentKeys getDefaultKeys();

	/** Looks up the components; a subclass looks up its own after this one. */
	protected void loadComponents() {
		if (null == componentKeys) {
			componentKeys = getDefaultKeys();
		}
	}

	public JComponent getRootComponent() {
		return window;
	}

	public Font getTextFont() {
		return (null == window) ? null : window.getFont();
	}

	/** The component of that key in the panel's window, or null. */
	protected Object findComponent(String key) {
		return (null == window) ? null : window.findComponent(key);
	}

	/** Sets the property; true when its value changed. */
	public boolean setProperty(String key, String value) {
		Object old = properties.put(key, value);
		return (null == old) ? null != value : !old.equals(value);
	}

	public String getProperty(String key) {
		return (String) properties.get(key);
	}

	public void refresh() {
		if (null != window) {
			window.revalidate();
			window.repaint();
		}
	}

	/** Forgets the properties, for a new game. */
	public void reset() {
		properties.clear();
	}

	public void close() {
		if (null != window) {
			window.setVisible(false);
		}
	}
}
