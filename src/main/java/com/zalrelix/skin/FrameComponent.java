package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * One component of a frame: its ID, its tag (the local name that parent references and bound
 * expressions use), the tag of its parent, the component template that gives its look, its
 * bounds, text, action and state rules. Subclasses create the matching instance.
 */
public abstract class FrameComponent implements Cloneable
{
	/** full ID, by convention FRAME.name */
	private String id = "";

	/** local name within the frame, or null */
	private String tag = null;

	/** tag of the parent component, or null for the frame itself */
	private String parent = null;

	/** ID of the component template */
	private String template = null;

	private ComponentBounds bounds = new ComponentBounds();

	private String text = "";

	private String toolTip = null;

	/** own font, or null for the template's */
	private Font font = null;

	/** own antialias flag, or null for the template's */
	private Boolean antialias = null;

	/** own border ID, or null for the template's */
	private String border = null;

	/** action string fired by the component, or null */
	private String action = null;

	private boolean visible = true;

	private boolean enabled = true;

	/** true while the window's layout sets the bounds from the expressions */
	private boolean skinBounded = false;

	/** free properties of this component */
	private Hashtable properties = new Hashtable();

	/** state rules, each {state, reaction} */
	private ArrayList states = new ArrayList();

	/** the realized Swing component while the frame is being realized */
	JComponent realized = null;

	/**
	 * Create a new instance of the component defined by this frame component
	 * and add the instance to the specified parent
	 */
	protected abstract void createInstance(SkinFrame from, JComponent toParent) throws SkinException;

	/**
	 * Create a copy of this component, for a new window
	 */
	protected FrameComponent copy()
	{
		try
		{
			FrameComponent fc = (FrameComponent)clone();
			fc.bounds = new ComponentBounds();
			fc.bounds.copy(bounds);
			fc.properties = (Hashtable)properties.clone();
			fc.realized = null;
			return fc;
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Create a copy of this component whose ID carries the given index ("A.b" gives "A.b.2")
	 */
	protected FrameComponent copy(int index)
	{
		FrameComponent fc = copy();
		fc.id = id + "." + index;
		return fc;
	}

	/**
	 * Dump this instance into a human readable form
	 */
	public void output()
	{
		System.out.println("\t\tComponent ID: " + id + " (" + getClass().getName() + ")");
		System.out.println("\t\tTag: " + tag + ", Parent: " + parent + ", Template: " + template);
		System.out.println("\t\tBounds: " + bounds.getX() + ", " + bounds.getY() + ", " + bounds.getWidth() + ", " + bounds.getHeight());
		System.out.println("\t\tText: " + text);
		System.out.println("\t\tAction: " + action);
	}

	/**
	 * Add the instance to its parent: into the view of a scroll pane, as a tab of a tabbed pane
	 */
	public void realizeParent(JComponent toParent, InstanceQuery instance)
	{
		JComponent c = instance.getBaseComponent();
		realized = c;
		if (toParent instanceof JScrollPane)
			((JScrollPane)toParent).setViewportView(c);
		else if (toParent instanceof JTabbedPane)
			((JTabbedPane)toParent).addTab(text, c);
		else
			toParent.add(c);
	}

	/**
	 * Give the instance its border, tool tip, visibility and enabled state
	 */
	public void realizeComponent(Skin skin, InstanceQuery instance, ComponentTemplate template)
	{
		JComponent c = instance.getBaseComponent();
		realized = c;
		SkinBorder b = createBorder(skin, template);
		if (b != null)
			c.setBorder(b);
		realizeState(c);
	}

	/**
	 * Give a scroll pane wrapped around the instance the border of the instance, on its viewport
	 */
	public void realizeComponent(Skin skin, JScrollPane scrollPane, ComponentTemplate template)
	{
		realized = scrollPane;
		SkinBorder b = createBorder(skin, template);
		if (b != null)
			scrollPane.setViewportBorder(b);
		realizeState(scrollPane);
	}

	private SkinBorder createBorder(Skin skin, ComponentTemplate template)
	{
		FrameBorder fb = skin == null ? null : skin.findBorder(getBorder(template));
		return fb == null ? null : new SkinBorder(fb);
	}

	private void realizeState(Component c)
	{
		if (toolTip != null && c instanceof JComponent)
			((JComponent)c).setToolTipText(toolTip);
		c.setVisible(visible);
		c.setEnabled(enabled);
	}

	/**
	 * Return the insets of the border this component uses with the given template
	 */
	public Insets getBorderInsets(Skin skin, ComponentTemplate template)
	{
		FrameBorder fb = skin == null ? null : skin.findBorder(getBorder(template));
		if (fb == null)
			return new Insets(0, 0, 0, 0);
		return (Insets)fb.getInsets().clone();
	}

	/**
	 * Return the ID of the border in use: this component's own, else the template's
	 */
	public String getBorder(ComponentTemplate template)
	{
		if (border != null || template == null)
			return border;
		return template.getAttributes().getBorder();
	}

	protected void setBorder(String border) { this.border = border; }

	/**
	 * Return the antialias flag in use: this component's own, else the template's
	 */
	public boolean getAntialias(ComponentTemplate template)
	{
		if (antialias != null || template == null)
			return antialias != null && antialias.booleanValue();
		return template.getAttributes().getAntialias();
	}

	protected void setAntialias(boolean antialias) { this.antialias = Boolean.valueOf(antialias); }

	/**
	 * Return the colour named by a property of this component, else by the skin's colour table,
	 * else the default
	 */
	public Color resolveColor(String key, Color defaultColor)
	{
		String value = getProperty(key);
		Skin skin = Skin.getCurrentSkin();
		if (value != null)
			return skin == null ? SkinParser.parseColor(value, defaultColor) : skin.resolveColor(value, defaultColor);
		return skin == null ? defaultColor : skin.resolveColor(key, defaultColor);
	}

	/**
	 * Return the state rules of this component that react to the given state (ignoring case),
	 * as reaction strings
	 */
	public ArrayList getStateActions(String state)
	{
		ArrayList list = new ArrayList();
		for (int i = 0; i < states.size(); i++)
		{
			String[] rule = (String[])states.get(i);
			if (rule[0].equalsIgnoreCase(state))
				list.add(rule[1]);
		}
		return list;
	}

	/**
	 * Return true if this component has state rules
	 */
	public boolean hasStateActions()
	{
		return states.size() > 0;
	}

	protected void addStateAction(String state, String reaction)
	{
		states.add(new String[] {state, reaction});
	}

	public String getID() { return id; }
	public void setID(String id) { this.id = id; }

	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }

	public String getParent() { return parent; }
	public void setParent(String parent) { this.parent = parent; }

	public String getTemplate() { return template; }
	public void setTemplate(String template) { this.template = template; }

	public ComponentBounds getBounds() { return bounds; }

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }

	public String getToolTip() { return toolTip; }
	public void setToolTip(String toolTip) { this.toolTip = toolTip; }

	public Font getFont() { return font; }
	public void setFont(Font font) { this.font = font; }

	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }

	public boolean getVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }

	public boolean getEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	public boolean getSkinBounded() { return skinBounded; }
	public void setSkinBounded(boolean skinBounded) { this.skinBounded = skinBounded; }

	public String getProperty(String key) { return (String)properties.get(key); }
	public void putProperty(String key, String value) { properties.put(key, value); }

	/**
	 * Look up the component template of this component, checking its kind
	 */
	protected ComponentTemplate findTemplate(SkinFrame from, Class kind) throws SkinException
	{
		ComponentTemplate template = from.getSkin().findTemplate(getTemplate());
		if (template == null)
			throw new SkinException("Unknown template ID: " + getTemplate());
		if (!kind.isInstance(template))
			throw new SkinException(kind.getName() + " expected: found " + template.getClass());
		return template;
	}
}
