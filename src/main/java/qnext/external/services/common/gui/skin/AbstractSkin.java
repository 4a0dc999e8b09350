package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.services.api.SkinAPI;

/**
 * The base of a skin layout: it loads the layout's skin file, finds the layout's components in
 * the skinned window by their keys, and sets the window's states.
 *
 * A creator hands the skin API and the skinned window to getContext().add() and calls
 * loadSkin(). initSkin() takes the layout's names (getSkinConfig()) and runs initComponents(),
 * which runs loadComponents(): subclasses look their components up there, each after its
 * super call.
 */
public abstract class AbstractSkin
{
	/** Component ids are used as they are. */
	private static final int MODE_STANDALONE = 1;
	/** Component ids are those of a wizard page. */
	private static final int MODE_WIZARD = 3;

	/** The layout's element names, set by initSkin(). */
	protected SkinConfig config;

	private final SkinManager context = new SkinManager();
	private final Map properties = new HashMap();
	private int mode = MODE_STANDALONE;
	private boolean loaded;
	private boolean initializing;
	private boolean initialized;
	private AbstractButton primaryButton;
	/** The panel the layout's frame is realized in, or null when the layout has the whole window. */
	private JComponent panel;

	/**
	 * Loads the skin file once and, the first time, initializes the layout and lays the window out.
	 * A call from inside the initialization only loads the file.
	 */
	public void loadSkin()
	{
		loadSkinFile();
		if (initialized || initializing)
			return;
		initializing = true;
		try
		{
			initSkin();
			initialized = true;
		}
		finally
		{
			initializing = false;
		}
		refreshLayout();
	}

	/** Reads the layout's skin file once, when the skin does not hold its frame yet. */
	public void loadSkinFile()
	{
		if (false == loaded)
		{
			loaded = true;
			String file = getSkinFile();
			SkinAPI api = getSkinApi();
			boolean known = null != getSkinId() && null != api && api.getUtility().frameExists(getSkinId());
			if (null != file && false == known)
				context.loadSkinExtension(this, getSkinPath() + "/" + file, getSkinPath());
		}
	}

	/** Lays the window out again after a state of the layout changed (its states apply at once). */
	public void reloadSkin()
	{
		refreshLayout();
	}

	protected void initSkin()
	{
		// the shared cell renderers draw with the shared skin fonts, which a SkinComponentBase loads
		SkinAPI api = getSkinApi();
		if (null != api)
			SkinComponentBase.initSharedFonts(api.getUtility());
		config = getSkinConfig();
		initComponents();
	}

	protected void initComponents()
	{
		loadComponents();
	}

	protected void loadComponents()
	{
		JComponent first = findComponent(SkinBase.TRY_BUTTON);
		primaryButton = (first instanceof AbstractButton) ? (AbstractButton)first : null;
	}

	/** The component with the key in the layout's panel (else its window), or null. */
	protected JComponent findComponent(String key)
	{
		SkinWindow pane = context.getContentPane();
		if (null == pane || null == key)
			return null;
		String id = (MODE_WIZARD == mode) ? Wizard.convertComponentForChild(key) : key;
		InstanceQuery query = (null == panel) ? pane.findComponent(id) : pane.findComponentIn(new Component[] { panel }, id);
		return (query instanceof JComponent) ? (JComponent)query : null;
	}

	protected JComponent lookup(String key)
	{
		return findComponent(key);
	}

	/** Keeps the property and sets it as a state of the window ("key=value"). */
	public void setProperty(String key, String value)
	{
		properties.put(key, value);
		SkinFrame frame = context.getSkinFrame();
		if (null != frame && null != getSkin())
			getSkin().performStateAction(frame, key + "=" + value);
	}

	/** Sets the property when its value changes; true when it did. */
	public boolean setSkinProperty(String key, String value)
	{
		Object old = properties.get(key);
		if (null == value ? null == old : value.equals(old))
			return false;
		setProperty(key, value);
		return true;
	}

	/** Applies the kept states to the window's components and lays them out again. */
	public void refreshLayout()
	{
		SkinFrame frame = context.getSkinFrame();
		if (null != frame && null != getSkin())
			getSkin().refreshPanel(frame);
		SkinWindow pane = context.getContentPane();
		if (null != pane)
			pane.resizeComponents();
	}

	public void refreshView()
	{
		refreshLayout();
	}

	private com.zalrelix.skin.Skin getSkin()
	{
		return context.getSkin();
	}

	/** The names of the layout's elements; null when the layout has none. */
	protected SkinConfig getSkinConfig()
	{
		return null;
	}

	/** The keys of the layout's components; null when the layout has none. */
	public BaseSkinKeys getSkinKeys()
	{
		return null;
	}

	/** The folder of the layout's skin files: the resource folder of its service. */
	public String getSkinPath()
	{
		String name = getClass().getName();
		int services = name.indexOf(".services.");
		int end = (services < 0) ? -1 : name.indexOf('.', services + ".services.".length());
		return (end < 0 ? name.substring(0, name.lastIndexOf('.')) : name.substring(0, end)).replace('.', '/');
	}

	/** The skin file of the layout in getSkinPath(); null when the skin already holds it. */
	public String getSkinFile()
	{
		return null;
	}

	/** The name of the layout's frame in the skin; null when the layout has no frame of its own. */
	public String getSkinId()
	{
		return null;
	}

	/** The skinned window the layout is shown in. */
	public SkinFrame getFrame()
	{
		return context.getSkinFrame();
	}

	/** The font of the skin's labels. */
	public Font getDefaultFont()
	{
		SkinAPI api = getSkinApi();
		return (null == api) ? null : api.getUtility().createTemplateLabel().getFont();
	}

	public SkinManager getContext()
	{
		return context;
	}

	public SkinManager getSkinContext()
	{
		return context;
	}

	public SkinManager getSkinManager()
	{
		return context;
	}

	public SkinAPI getSkinApi()
	{
		return context.getSkinApi();
	}

	public SkinAPI getSkinAPI()
	{
		return getSkinApi();
	}

	/** The photo skins' name for the layout's context: the host of its window. */
	public SkinManager getSkinHost()
	{
		return context;
	}

	/** The dispatcher the layout's actions go to; its bind() sets their receiver. */
	public SkinActionDispatcher getActionBinder()
	{
		return context.getActionDispatcher();
	}

	/** The receiver of the layout's actions, or null. */
	public SkinCallback getController()
	{
		SkinActionDispatcher binder = getActionBinder();
		return (null == binder) ? null : binder.getCallback();
	}

	public SkinCallback getActionHandler()
	{
		return getController();
	}

	/**
	 * Creates a dialog of the layout: the class's public constructor takes the SkinLayout of this
	 * layout. Null, and the failure logged, when it can't be made.
	 */
	public Object createInstance(Class dialogClass)
	{
		try
		{
			return dialogClass.getConstructor(new Class[] { SkinLayout.class }).newInstance(new Object[] { new SkinLayout(this) });
		}
		catch (Exception e)
		{
			DebugLog.logThrowableAt(e, DebugLog.ErrorLevel.WARN);
			return null;
		}
	}

	/** Forgets the states the layout has set. */
	public void destroy()
	{
		properties.clear();
	}

	/** The first button of the layout's tool bar, or null. */
	public AbstractButton getPrimaryButton()
	{
		return primaryButton;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/** The panel the layout's frame is realized in: its components are looked up there alone. */
	public void setPanel(JComponent panel)
	{
		this.panel = panel;
	}

	/** True once the layout has been initialized. */
	public boolean isActive()
	{
		return initialized;
	}

	/** True for a layout that shows the sharer's own items. */
	public boolean isSharerMode()
	{
		return false;
	}
}
