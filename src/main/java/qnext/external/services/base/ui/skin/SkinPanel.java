package qnext.external.services.base.ui.skin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.SkinWindow;

import qnext.external.services.ui.swing.service.ServiceContext;
import qnext.services.api.SkinAPI;

/**
 * Base of a game board's skinned panel. Its builder is the panel itself: the panel it is shown in
 * and the listeners of its components are added to it, and refresh then shows the skin frame
 * named by the keys' prefix (read from "PREFIX.xml" in the resource folder of the service when the
 * skin does not hold it yet) in that panel and finds the components there. The string properties
 * are the skin states the form's components follow ("Property=value"). Each form keeps to the
 * components of its own panel, so several forms of one frame (two zones of a service in one
 * window) show each its own game.
 */
public abstract class SkinPanel implements ApplicationCallback, ServiceContext {

	protected SkinAPI skinApi;
	protected ServiceContext serviceContext = this;
	protected SkinWindow window;
	protected ComponentKeys componentKeys;
	protected List builder = new ArrayList();
	private final Map properties = new HashMap();
	private JPanel host;
	private SkinFrame frame;
	private SkinParser loader;
	private int panelType;

	public SkinAPI getSkinApi() {
		return skinApi;
	}

	public SkinAPI getServicesApi() {
		return skinApi;
	}

	public void setSkinApi(SkinAPI skinApi) {
		this.skinApi = skinApi;
	}

	/** The skin services that load the panel's skin extensions. */
	public SkinAPI getSkinManager() {
		return skinApi;
	}

	public SkinWindow getWindow() {
		return window;
	}

	public SkinPanel getBuilder() {
		return this;
	}

	/** Adds a part: the first panel added is the one the form is shown in. */
	public void add(Object part) {
		builder.add(part);
		if (null == host && part instanceof JPanel) {
			host = (JPanel) part;
		}
	}

	/** The part of the service the panel belongs to (ComponentKeys.TYPE_*). */
	public void setPanelType(int type) {
		panelType = type;
	}

	/** The skin frame that shows the panel: the one it was shown on, also while its panel is not in a window. */
	public SkinFrame getSkinHost() {
		if (null != this.frame) {
			return this.frame;
		}
		SkinFrame frame = (null == host) ? null : SkinWindow.getSkinFrame(host);
		return (null != frame) ? frame : skinApi.getSkinFrame(panelType == ComponentKeys.TYPE_CONFIG ? 2 : 1);
	}

	/** The name of the panel's skin frame. */
	public String getLoaderKey() {
		String prefix = getDefaultKeys().getComponentPrefix();
		return prefix.substring(0, prefix.length() - 1);
	}

	/** The parser that read the panel's skin frame, when this panel read it. */
	public SkinParser getLoader() {
		return loader;
	}

	/** The folder of the service's skin files. */
	protected abstract String getResourcePath();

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

	/** The component of that key in the panel's form, or null. */
	protected Object findComponent(String key) {
		return (null == window) ? null : window.findComponentIn(new Component[] { host }, key);
	}

	/** Sets the property; true when its value changed. */
	public boolean setProperty(String key, String value) {
		Object old = properties.put(key, value);
		return (null == old) ? null != value : !old.equals(value);
	}

	public String getProperty(String key) {
		return (String) properties.get(key);
	}

	/** Shows the form in its host on the first call; later calls apply the properties as states. */
	public void refresh() {
		if (null == window) {
			show();
			return;
		}
		ArrayList instances = new ArrayList();
		collectInstances(host, instances);
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry property = (Map.Entry) it.next();
			skinApi.getSkin().synchronizeState(frame, instances, property.getKey() + "=" + property.getValue());
		}
		window.revalidate();
		window.repaint();
	}

	private void show() {
		String name = getLoaderKey();
		if (null == host || !skinApi.getUtility().frameExists(name)
				&& null == (loader = skinApi.loadSkinExtension(this, getResourcePath() + "/" + name + ".xml", getResourcePath()))) {
			return;
		}
		SkinFrame frame = getSkinHost();
		if (skinApi.getUtility().addChildTemplate(frame, this, name, host, 0)) {
			this.frame = frame;
			window = frame.getSkinContentPane();
			loadComponents();
		}
	}

	/** The skin components inside the container. */
	private static void collectInstances(Container container, List found) {
		Component[] list = container.getComponents();
		for (int i = 0; i < list.length; i++) {
			if (list[i] instanceof InstanceQuery && null != ((InstanceQuery) list[i]).getFrameComponent()) {
				found.add(list[i]);
			}
			if (list[i] instanceof Container) {
				collectInstances((Container) list[i], found);
			}
		}
	}

	/** Hands an action of the form's components to the listeners added to the builder. */
	public void parseAction(InstanceQuery query, String[] tokens, int count) {
		if (0 == count) {
			return;
		}
		for (Iterator it = new ArrayList(builder).iterator(); it.hasNext();) {
			Object part = it.next();
			if (part instanceof SkinQueryListener && ((SkinQueryListener) part).handleAction(query, tokens[count - 1])) {
				return;
			}
		}
	}

	/** Forgets the properties, for a new game. */
	public void reset() {
		properties.clear();
	}

	/** Takes the form off its host. */
	public void close() {
		if (null != window && null != host) {
			skinApi.getUtility().removeChildTemplate(frame, host);
		}
	}
}
