package com.zalrelix.skin;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import com.zalrelix.audio.AudioManager;

/**
 * A skin: the frames, component templates, borders, images, string, integer and colour tables
 * and properties read from a skin jar (its skin.xml, see SkinParser) and from the extensions and
 * registered frames added later. The last skin loaded for use (not for preview) is the current
 * skin that the static lookups use. The skin also keeps the application states ("Key=Value")
 * and applies them to the state rules of the components of open windows.
 */
public class Skin
{
	/** menu builder of this skin */
	public SkinMenu skinMenu = null;

	/** component and dialog builder of this skin */
	public SkinUtility utility = null;

	/** sounds of this skin */
	public AudioManager audio = null;

	/** true to report skin calls made outside the event thread */
	public static boolean validateThread = false;

	private static boolean useNativeFrames = true;

	private static Skin currentSkin = null;

	private static boolean debugAction = false;

	private static boolean debugEval = false;

	private ApplicationBridge bridge = null;

	private String jarPath = null;

	private String name = "";
	private String description = "";
	private String author = "";
	private String version = "";
	private ImageIcon preview = null;
	private ImageIcon icon = null;

	/** frame templates by name, and their names in load order */
	private Hashtable frames = new Hashtable();
	private ArrayList frameNames = new ArrayList();

	private Hashtable templates = new Hashtable();
	private Hashtable borders = new Hashtable();

	/** image bytes by key, and the icons made of them */
	private Hashtable imageData = new Hashtable();
	private Hashtable images = new Hashtable();

	private Hashtable strings = new Hashtable();
	private Hashtable integers = new Hashtable();
	private Hashtable colors = new Hashtable();
	private Hashtable properties = new Hashtable();

	/** application states by key, as the whole "Key=Value" string */
	private Hashtable states = new Hashtable();

	private SkinRegistry registry = null;

	private SkinTextEditContextMenu editContextMenu = null;

	/**
	 * Load the skin of a jar. A preview only reads the name, description, author, version,
	 * preview and icon. Otherwise the skin becomes the current skin and the bridge registers the
	 * application's frames and language tables.
	 * @param output dump the frames read
	 */
	public Skin(ApplicationBridge bridge, String jarPath, boolean previewOnly, boolean output) throws Exception
	{
		this.bridge = bridge;
		this.jarPath = jarPath;
		if (previewOnly)
		{
			new SkinParser(this, jarPath, SkinConstants.SKIN_ENTRY, "", true, false, output);
			return;
		}

		registry = new SkinRegistry(this);
		skinMenu = new SkinMenu(this);
		utility = new SkinUtility(this);
		new SkinParser(this, jarPath, SkinConstants.SKIN_ENTRY, "", false, false, output);
		currentSkin = this;
		ComponentTemplate base = findTemplate("Default.Static");
		if (base != null)
			SkinConstants.font = base.getAttributes().getFont();
		for (Enumeration e = colors.keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			UIManager.put(key, colors.get(key));
		}
		audio = new AudioManager();
		if (bridge != null)
			bridge.initializeRegistry(registry);
	}

	/**
	 * Return the skin loaded last for use, or null
	 */
	public static Skin getCurrentSkin()
	{
		return currentSkin;
	}

	public ApplicationBridge getBridge()
	{
		return bridge;
	}

	public SkinRegistry getRegistry()
	{
		return registry;
	}

	public SkinUtility getUtility()
	{
		return utility;
	}

	public String getJarPath()
	{
		return jarPath;
	}

	// --- filled by SkinParser

	void setInformation(String name, String description, String author, String version, ImageIcon preview, ImageIcon icon)
	{
		this.name = name == null ? "" : name;
		this.description = description == null ? "" : description;
		this.author = author == null ? "" : author;
		this.version = version == null ? "" : version;
		this.preview = preview;
		this.icon = icon;
	}

	synchronized void addFrame(FrameTemplate ft)
	{
		if (frames.put(ft.getName(), ft) == null)
			frameNames.add(ft.getName());
	}

	void addTemplate(ComponentTemplate template)
	{
		if (template.getID() != null)
			templates.put(template.getID(), template);
	}

	void addBorder(FrameBorder border)
	{
		if (border.getID() != null)
			borders.put(border.getID(), border);
	}

	void addImage(String key, byte[] data)
	{
		imageData.put(key, data);
		images.remove(key);
	}

	void addStrings(Hashtable table)
	{
		strings.putAll(table);
	}

	void addInteger(String key, int value)
	{
		if (key != null)
			integers.put(key, Integer.valueOf(value));
	}

	void addColor(String key, Color color)
	{
		if (key != null)
			colors.put(key, color);
	}

	void addProperty(String key, String value)
	{
		if (key != null)
			properties.put(key, value);
	}

	byte[] findImageBytes(String key)
	{
		return (byte[])imageData.get(key);
	}

	// --- lookups

	/**
	 * Return a string of the string tables; a missing one is reported and its key returned
	 */
	public String findStringTableEntry(String key)
	{
		return findStringTableEntry(key, false);
	}

	/**
	 * Return a string of the string tables; a missing one gives null when quiet, else it is
	 * reported and its key returned
	 */
	public String findStringTableEntry(String key, boolean quiet)
	{
		String value = key == null ? null : (String)strings.get(key);
		if (value != null || quiet)
			return value;
		System.err.println("String not found: " + key);
		return key;
	}

	/**
	 * Return an image of the current skin; a missing one is reported and gives null
	 */
	public static ImageIcon findImage(String key)
	{
		return findImage(key, false);
	}

	/**
	 * Return an image of the current skin, or null (reported unless quiet)
	 */
	public static ImageIcon findImage(String key, boolean quiet)
	{
		ImageIcon icon = currentSkin == null ? null : currentSkin.getImage(key);
		if (icon == null && !quiet)
			System.err.println("Image not found: " + key);
		return icon;
	}

	private synchronized ImageIcon getImage(String key)
	{
		if (key == null)
			return null;
		ImageIcon icon = (ImageIcon)images.get(key);
		if (icon == null && imageData.get(key) != null)
		{
			icon = new ImageIcon((byte[])imageData.get(key));
			images.put(key, icon);
		}
		return icon;
	}

	/**
	 * Return a component template by ID, or null
	 */
	public ComponentTemplate findTemplate(String id)
	{
		return id == null ? null : (ComponentTemplate)templates.get(id);
	}

	/**
	 * Return a frame template by name, reading a registered frame on first use; null if unknown
	 */
	public FrameTemplate findFrameTemplate(String name)
	{
		if (name == null)
			return null;
		FrameTemplate ft = (FrameTemplate)frames.get(name);
		if (ft == null && registry != null)
		{
			SkinRegisteredFrame rf = registry.find(name);
			if (rf != null && registry.load(rf))
				ft = (FrameTemplate)frames.get(name);
		}
		return ft;
	}

	/**
	 * Return true if a frame of the name is loaded or registered
	 */
	public boolean frameExists(String name)
	{
		return name != null && (frames.get(name) != null || (registry != null && registry.find(name) != null));
	}

	/**
	 * Return the component of the given ID in any loaded frame, or null
	 */
	public synchronized FrameComponent findFrameComponent(String id)
	{
		for (int i = 0; i < frameNames.size(); i++)
		{
			FrameComponent fc = ((FrameTemplate)frames.get(frameNames.get(i))).findComponentById(id);
			if (fc != null)
				return fc;
		}
		return null;
	}

	/**
	 * Return a border by ID, or null
	 */
	public FrameBorder findBorder(String id)
	{
		return id == null ? null : (FrameBorder)borders.get(id);
	}

	/**
	 * Return an entry of the integer table, else of the string tables (the size table), else the default
	 */
	public int findIntegerTableEntry(String key, int defaultValue)
	{
		Integer value = (Integer)integers.get(key);
		if (value != null)
			return value.intValue();
		return parseInteger((String)strings.get(key), defaultValue);
	}

	/**
	 * Return the colour of the key in the colour table, else of a property of the key, else the
	 * key read as a colour, else the default
	 */
	public Color resolveColor(String key, Color defaultColor)
	{
		if (key == null)
			return defaultColor;
		Color color = (Color)colors.get(key);
		if (color != null)
			return color;
		String value = (String)properties.get(key);
		return SkinParser.parseColor(value != null ? value : key, defaultColor);
	}

	/**
	 * Return the integer of the key in the integer table, else of a property, else the key read
	 * as an integer, else the default
	 */
	public int resolveInteger(String key, int defaultValue)
	{
		if (key == null)
			return defaultValue;
		Integer value = (Integer)integers.get(key);
		if (value != null)
			return value.intValue();
		String property = (String)properties.get(key);
		return parseInteger(property != null ? property : key, defaultValue);
	}

	/**
	 * Return the property of the key as a boolean, else the key read as one, else the default
	 */
	public boolean resolveBoolean(String key, boolean defaultValue)
	{
		if (key == null)
			return defaultValue;
		String value = properties.get(key) != null ? (String)properties.get(key) : key;
		if (value.equalsIgnoreCase("true"))
			return true;
		if (value.equalsIgnoreCase("false"))
			return false;
		return defaultValue;
	}

	private static int parseInteger(String value, int defaultValue)
	{
		try
		{
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * Return a property of the skin, or null
	 */
	public String getProperty(String key)
	{
		return key == null ? null : (String)properties.get(key);
	}

	/**
	 * Return the colour that marks the focused component
	 */
	public Color getFocusColor()
	{
		return resolveColor("Color.Focus", new Color(0x3060A0));
	}

	public synchronized SkinTextEditContextMenu getEditContextMenu()
	{
		if (editContextMenu == null)
			editContextMenu = new SkinTextEditContextMenu(this);
		return editContextMenu;
	}

	// --- frames for windows

	/**
	 * Return a copy of a frame template for a new window
	 */
	public FrameTemplate prepareTemplate(FrameTemplate ft)
	{
		return ft == null ? null : ft.copy();
	}

	/**
	 * Return the control panes for the control panel: the registered control panes (their
	 * FrameTemplate, read now, when they have a control path, and left out if it can't be read;
	 * else the SkinRegisteredFrame, read on activation), and the skin's frames marked as control panes
	 */
	public Object[] getPreloadedFrames()
	{
		ArrayList list = new ArrayList();
		if (registry != null)
		{
			ArrayList registered = registry.getFrames();
			for (int i = 0; i < registered.size(); i++)
			{
				SkinRegisteredFrame rf = (SkinRegisteredFrame)registered.get(i);
				if (!rf.controlPane)
					continue;
				if (rf.controlPath == null)
					list.add(rf);
				else if (findFrameTemplate(rf.templateName) != null)
					list.add(findFrameTemplate(rf.templateName));
			}
		}
		synchronized (this)
		{
			for (int i = 0; i < frameNames.size(); i++)
			{
				FrameTemplate ft = (FrameTemplate)frames.get(frameNames.get(i));
				if (ft.getControlPane() && !list.contains(ft))
					list.add(ft);
			}
		}
		return list.toArray();
	}

	// --- states

	/**
	 * Apply a state to every open window, and keep it for windows opened later
	 */
	public void performStateAction(String state)
	{
		if (state.indexOf('=') > 0)
			states.put(state.substring(0, state.indexOf('=')).toLowerCase(), state);
		SkinWindow[] windows = SkinWindow.getWindows();
		for (int i = 0; i < windows.length; i++)
		{
			SkinFrame frame = SkinWindow.getSkinFrame(windows[i]);
			if (frame != null)
				applyState(frame, windows[i].getInstances(), state);
		}
	}

	/**
	 * Apply a state to one window, and keep it in the window's state table
	 */
	public void performStateAction(SkinFrame frame, String state)
	{
		if (state.indexOf('=') > 0)
			frame.getStateTable().put(state.substring(0, state.indexOf('=')).toLowerCase(), state);
		applyState(frame, frame.getSkinContentPane().getInstances(), state);
	}

	/**
	 * Apply a state to the given components (InstanceQuery) of a window
	 */
	public void synchronizeState(SkinFrame frame, ArrayList listeners, String state)
	{
		applyState(frame, listeners, state);
	}

	/**
	 * Apply the kept states, the skin's and the window's own, to the components of a window, and
	 * let the application synchronize its states with them
	 */
	public void refreshPanel(SkinFrame frame)
	{
		ArrayList instances = frame.getSkinContentPane().getInstances();
		ArrayList listeners = new ArrayList();
		for (int i = 0; i < instances.size(); i++)
		{
			InstanceQuery query = (InstanceQuery)instances.get(i);
			if (query.getFrameComponent() != null && query.getFrameComponent().hasStateActions())
				listeners.add(query);
		}
		if (listeners.isEmpty())
			return;
		ArrayList kept = new ArrayList(states.values());
		kept.addAll(frame.getStateTable().values());
		for (int i = 0; i < kept.size(); i++)
			applyState(frame, listeners, (String)kept.get(i));
		if (bridge != null)
			bridge.synchronizeState(frame, listeners);
	}

	private void applyState(final SkinFrame frame, final ArrayList instances, final String state)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					applyState(frame, instances, state);
				}
			});
			return;
		}
		for (int i = 0; i < instances.size(); i++)
		{
			InstanceQuery query = (InstanceQuery)instances.get(i);
			if (query.getFrameComponent() == null)
				continue;
			ArrayList reactions = query.getFrameComponent().getStateActions(state);
			for (int j = 0; j < reactions.size(); j++)
				react(frame, query, (String)reactions.get(j));
		}
	}

	/**
	 * Run one reaction of a state rule on a component
	 */
	private void react(SkinFrame frame, InstanceQuery query, String reaction)
	{
		if (debugAction)
			System.out.println("Skin state reaction: " + query.getFrameComponent().getID() + " " + reaction);
		JComponent c = query.getBaseComponent();
		if (reaction.equalsIgnoreCase("show") || reaction.equalsIgnoreCase("hide"))
		{
			c.setVisible(reaction.equalsIgnoreCase("show"));
			if (c.getParent() != null)
				c.getParent().repaint();
		}
		else if (reaction.equalsIgnoreCase("enable") || reaction.equalsIgnoreCase("disable"))
			c.setEnabled(reaction.equalsIgnoreCase("enable"));
		else if ((reaction.equalsIgnoreCase("select") || reaction.equalsIgnoreCase("deselect")) && c instanceof AbstractButton)
			((AbstractButton)c).setSelected(reaction.equalsIgnoreCase("select"));
		else if (reaction.regionMatches(true, 0, "text:", 0, 5))
		{
			String text = findStringTableEntry(reaction.substring(5));
			if (query instanceof InstanceLabel)
				((InstanceLabel)query).setText(text);
			else if (c instanceof AbstractButton)
				((AbstractButton)c).setText(text);
			else if (c instanceof JTextComponent)
				((JTextComponent)c).setText(text);
		}
		else if (reaction.regionMatches(true, 0, "image:", 0, 6))
		{
			ImageIcon image = findImage(reaction.substring(6));
			if (query instanceof InstanceImage)
				((InstanceImage)query).setIcon(image);
			else if (c instanceof AbstractButton)
				((AbstractButton)c).setIcon(image);
		}
		else
			frame.performAction(query, reaction);
	}

	// --- settings

	/**
	 * Set the debug output of actions and of bound expressions
	 */
	public void setDebug(boolean action, boolean eval)
	{
		debugAction = action;
		debugEval = eval;
	}

	public static boolean getDebugAction()
	{
		return debugAction;
	}

	public static boolean getDebugEval()
	{
		return debugEval;
	}

	public static boolean getUseNativeFrames()
	{
		return useNativeFrames;
	}

	public static void setUseNativeFrames(boolean useNativeFrames)
	{
		Skin.useNativeFrames = useNativeFrames;
	}

	/**
	 * Report a call from outside the event thread, when validateThread is set
	 */
	public static void validateThread()
	{
		if (validateThread && !SwingUtilities.isEventDispatchThread())
			new Exception("Skin used outside the event thread").printStackTrace();
	}

	// --- preview

	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getAuthor() { return author; }
	public String getVersion() { return version; }
	public ImageIcon getPreview() { return preview; }
	public ImageIcon getIcon() { return icon; }
}
