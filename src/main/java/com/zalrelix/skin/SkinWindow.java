package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

/**
 * The content pane of a skin frame. It realizes a frame template (inside the frame template of
 * its title row, if any), lays out every skin-bounded component by evaluating its bound
 * expressions whenever its size changes, and finds components by id or tag.
 */
public class SkinWindow extends JPanel
{
	/** Drag area, in pixels from the bottom-right corner, that resizes a sizeable window. */
	private static final int RESIZE_CORNER = 8;

	/** The windows that are open, for state actions that reach every window. */
	private static ArrayList windows = new ArrayList();

	Skin skin = null;

	/** Data the application keeps for this window (the native window handle as an Integer). */
	public Object userReference = null;

	/** The callback that receives the actions of the window's components. */
	public ApplicationCallback parent = null;

	private SkinFrame skinFrame = null;

	private FrameTemplate template = null;

	/** The frame template of the title row, or null. */
	private FrameTemplate titleTemplate = null;

	/** Wrapper realized from the title row template, or null. */
	private InstancePanel templatePanel = null;

	/** Wrapper that holds the frame's own components. */
	private InstancePanel regionPanel = null;

	private Dimension defaultSize = null;

	private Dimension minSize = null;

	private Dimension maxSize = null;

	private boolean sizeable = false;

	/** Parsers of the child templates shown in this window, by template name. */
	private Hashtable loaders = new Hashtable();

	/** Child templates added by SkinUtility.addChildTemplate, as ChildTemplate. */
	private ArrayList children = new ArrayList();

	/**
	 * Builds the content pane of the named frame template.
	 */
	public SkinWindow(SkinFrame frame, Skin skin, ApplicationCallback parent, String frameName, Dimension size)
	throws SkinException
	{
		this(frame, skin, parent, findFrame(skin, frameName), null, size);
	}

	/**
	 * Builds the content pane of the given frame template inside the title row template
	 * titleRow, or the template's own title row when titleRow is null.
	 */
	SkinWindow(SkinFrame frame, Skin skin, ApplicationCallback parent, FrameTemplate frameTemplate, String titleRow, Dimension size)
	throws SkinException
	{
		this.skinFrame = frame;
		this.skin = skin;
		this.parent = parent;
		setLayout(null);

		template = skin.prepareTemplate(frameTemplate);
		setBackground(template.getFrameBackground());
		if (template.getBorder() != null && skin.findBorder(template.getBorder()) != null)
			setBorder(new SkinBorder(skin.findBorder(template.getBorder())));

		sizeable = template.getSizeable();
		minSize = new Dimension(template.getMinWidth(), template.getMinHeight());
		maxSize = new Dimension(template.getMaxWidth(), template.getMaxHeight());
		if (size != null)
			defaultSize = new Dimension(size);
		else
			defaultSize = new Dimension(template.getComponentWidth(), template.getComponentHeight());
		setSize(defaultSize);

		String title = (titleRow != null) ? titleRow : template.getTitle();
		if (title != null && skin.findFrameTemplate(title) != null)
			titleTemplate = skin.prepareTemplate(skin.findFrameTemplate(title));
	}

	/**
	 * Lays the window out again whenever its size changes.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		boolean resized = width != getWidth() || height != getHeight();
		super.setBounds(x, y, width, height);
		if (resized)
			resizeComponents();
	}

	static FrameTemplate findFrame(Skin skin, String frameName) throws SkinException
	{
		FrameTemplate ft = skin.findFrameTemplate(frameName);
		if (ft == null)
			throw new SkinException("Unknown frame: " + frameName);
		return ft;
	}

	/**
	 * Returns the windows that are open.
	 */
	public static SkinWindow[] getWindows()
	{
		synchronized (windows)
		{
			return (SkinWindow[]) windows.toArray(new SkinWindow[windows.size()]);
		}
	}

	/**
	 * Returns the skin frame that holds the given component, or null.
	 */
	public static SkinFrame getSkinFrame(Component component)
	{
		for (Component c = component; c != null; c = c.getParent())
		{
			if (c instanceof SkinWindow)
				return ((SkinWindow) c).skinFrame;
		}
		return null;
	}

	/**
	 * Lays out the window of the frame again and applies its region.
	 */
	public static void updateSizedWindow(SkinFrame frame, boolean resize, boolean validate)
	{
		if (frame == null || frame.getSkinContentPane() == null)
			return;
		SkinWindow window = frame.getSkinContentPane();
		if (resize)
			window.resizeComponents();
		SkinRegion region = window.template.getSkinRegion();
		if (region != null && window.skin.getBridge() != null)
			window.skin.getBridge().setWindowRegion(window, region.calculate(window.getWidth(), window.getHeight()));
		if (validate)
		{
			window.validate();
			window.repaint();
		}
	}

	/**
	 * Makes the first default InstanceButton among the components the default button of the
	 * root pane.
	 */
	public static void updateFocusCycle(JRootPane rootPane, Component[] list)
	{
		InstanceButton button = findDefaultButton(list);
		if (rootPane != null && button != null)
			rootPane.setDefaultButton(button);
	}

	private static InstanceButton findDefaultButton(Component[] list)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (list[i] instanceof InstanceButton && ((InstanceButton) list[i]).isDefault())
				return (InstanceButton) list[i];
			if (list[i] instanceof Container)
			{
				InstanceButton button = findDefaultButton(((Container) list[i]).getComponents());
				if (button != null)
					return button;
			}
		}
		return null;
	}

	/**
	 * Realizes the frame template in the window, once the frame around it is built (the frame's
	 * getSkin works from then on), registers the window with the application and applies the
	 * current states to it. The frame is made displayable first, as labels measure their text
	 * with its graphics.
	 */
	public void completeInitialization() throws SkinException
	{
		Window window = skinFrame.getWindow();
		if (window != null && !window.isDisplayable())
			window.addNotify();
		// with native frames the title row keeps inside the window's border too
		Insets border = getInsets();
		template.realizeWindow(skinFrame, titleTemplate, new int[] {border.left, border.top, border.right, border.bottom}, this);
		synchronized (windows)
		{
			windows.add(this);
		}
		resizeComponents();
		if (template.getTitleText() != null)
			setTitle(template.getTitleText());

		// an undecorated window is moved by dragging its background, and resized at its corner
		if (!Skin.getUseNativeFrames())
		{
			WindowDragger dragger = new WindowDragger();
			addMouseListener(dragger);
			addMouseMotionListener(dragger);
			if (templatePanel != null)
			{
				templatePanel.addMouseListener(dragger);
				templatePanel.addMouseMotionListener(dragger);
			}
		}

		if (skin.getBridge() != null)
			skin.getBridge().registerWindow(skinFrame.getWindow(), this);
		skin.refreshPanel(skinFrame);
		updateFocusCycle(getRootPane(), getComponents());
	}

	/**
	 * Frees the window: its components are closed and it leaves the list of open windows.
	 */
	public void dispose()
	{
		synchronized (windows)
		{
			windows.remove(this);
		}
		if (skin.getBridge() != null && skinFrame.getWindow() != null)
			skin.getBridge().unregisterWindow(skinFrame.getWindow(), this);
		ArrayList list = getInstances();
		for (int i = 0; i < list.size(); i++)
			((InstanceQuery) list.get(i)).close();
	}

	/**
	 * Returns the size of the window as its preferred size, so packing the frame keeps it.
	 */
	public Dimension getPreferredSize()
	{
		if (getWidth() > 0 && getHeight() > 0)
			return getSize();
		return new Dimension(defaultSize);
	}

	/**
	 * Returns the widths of the native frame around the window (left, top, right, bottom); zero
	 * for undecorated frames.
	 */
	public int[] getBorderSizes()
	{
		Window window = skinFrame.getWindow();
		if (!Skin.getUseNativeFrames() || window == null)
			return new int[] {0, 0, 0, 0};
		if (!window.isDisplayable())
			window.addNotify();
		Insets insets = window.getInsets();
		return new int[] {insets.left, insets.top, insets.right, insets.bottom};
	}

	public Dimension getDefaultFrameSize()
	{
		return new Dimension(defaultSize);
	}

	public Dimension getMinFrameSize()
	{
		return new Dimension(minSize);
	}

	public Dimension getMaxFrameSize()
	{
		return new Dimension(maxSize);
	}

	/**
	 * Sets whether the window may be resized, and its size limits.
	 */
	public void setSizeable(boolean sizeable, int minWidth, int minHeight, int maxWidth, int maxHeight)
	{
		this.sizeable = sizeable;
		minSize = new Dimension(minWidth, minHeight);
		maxSize = new Dimension(maxWidth, maxHeight);
		Window window = skinFrame.getWindow();
		if (window instanceof Dialog)
			((Dialog) window).setResizable(sizeable);
		else if (window instanceof Frame)
			((Frame) window).setResizable(sizeable);
		if (window != null)
			window.setMinimumSize(minSize);
	}

	/**
	 * Sets the title of the frame and the text of the title row's label (tag Title.Text).
	 */
	public void setTitle(String title)
	{
		Window window = skinFrame.getWindow();
		if (window instanceof SkinDialog)
			((SkinDialog) window).setTitleAbsolute(title);
		else if (window instanceof Dialog)
			((Dialog) window).setTitle(title);
		else if (window instanceof Frame)
			((Frame) window).setTitle(title);
		setTitleText(title);
	}

	/**
	 * Sets the text of the title row's label only.
	 */
	void setTitleText(String title)
	{
		InstanceQuery label = findTaggedComponent("Title.Text");
		if (label instanceof InstanceLabel)
			((InstanceLabel) label).setText(title);
	}

	/**
	 * Returns the panel that holds the frame's components.
	 */
	public JPanel getContentContainer()
	{
		return (regionPanel != null) ? regionPanel : this;
	}

	/**
	 * Sets the wrapper realized from the title row template.
	 */
	public void setTemplatePanel(InstancePanel panel)
	{
		templatePanel = panel;
	}

	/**
	 * Sets the wrapper that holds the frame's own components.
	 */
	public void setSkinRegion(InstancePanel panel)
	{
		regionPanel = panel;
	}

	/**
	 * Keeps the parser of a child template shown in this window.
	 */
	public void addLoader(String templateName, SkinParser parser)
	{
		if (templateName != null && parser != null)
			loaders.put(templateName, parser);
	}

	/**
	 * Paints the skin background of a component (its template's base image).
	 */
	public void paintBackground(JComponent component, Graphics g)
	{
		if (component instanceof InstanceQuery)
			BackgroundImage.paintBackground(((InstanceQuery) component).getFrameComponent(), component, g);
	}

	/**
	 * Lays out every skin-bounded component of the window.
	 */
	public void resizeComponents()
	{
		resizeComponents(this, false);
	}

	/**
	 * Lays out every skin-bounded component inside the given one.
	 */
	public void resizeComponents(Component component)
	{
		resizeComponents(component, false);
	}

	/**
	 * Lays out every skin-bounded component inside the given one, and the component itself when
	 * self is true.
	 */
	public void resizeComponents(Component component, boolean self)
	{
		if (self)
			layoutComponent(component);
		if (component instanceof Container)
		{
			Component[] list = ((Container) component).getComponents();
			for (int i = 0; i < list.length; i++)
				resizeComponents(list[i], true);
		}
		component.repaint();
	}

	private void layoutComponent(Component component)
	{
		if (!(component instanceof InstanceQuery))
			return;
		InstanceQuery query = (InstanceQuery) component;
		if (query.getFrameComponent() == null || !query.getFrameComponent().getSkinBounded() || component.getParent() == null)
			return;
		// a split pane places its children once its divider has a place
		if (component.getParent() instanceof JSplitPane && ((JSplitPane) component.getParent()).getDividerLocation() >= 0)
			return;
		Rectangle bounds = query.getComponentBounds().evaluate(skin, query);
		query.setExpressionBounds(bounds);
		component.setBounds(bounds);
		component.validate();
	}

	/**
	 * Returns every InstanceQuery of the window, in tree order.
	 */
	public ArrayList getInstances()
	{
		ArrayList list = new ArrayList();
		collectInstances(getComponents(), list);
		return list;
	}

	static void collectInstances(Component[] components, ArrayList list)
	{
		for (int i = 0; i < components.length; i++)
		{
			if (components[i] instanceof InstanceQuery && ((InstanceQuery) components[i]).getFrameComponent() != null)
				list.add(components[i]);
			if (components[i] instanceof Container)
				collectInstances(((Container) components[i]).getComponents(), list);
		}
	}

	/**
	 * Finds the component with the given id.
	 */
	public InstanceQuery findComponent(String id)
	{
		return findComponentIn(withChildPanels(), id);
	}

	/**
	 * Finds the component with the given id whose class is exactly the given class.
	 */
	public InstanceQuery findComponent(String id, Class exactClass)
	{
		return findComponentIn(withChildPanels(), id, exactClass);
	}

	/**
	 * The window's components and the panels of its child templates, which may not be placed in
	 * the window yet.
	 */
	private Component[] withChildPanels()
	{
		ArrayList list = new ArrayList(java.util.Arrays.asList(getComponents()));
		synchronized (children)
		{
			for (int i = 0; i < children.size(); i++)
				list.add(((ChildTemplate) children.get(i)).panel);
		}
		return (Component[]) list.toArray(new Component[list.size()]);
	}

	/**
	 * Finds the component with the given id and class; when mustExist is true a missing
	 * component throws.
	 */
	public InstanceQuery findComponent(String id, Class exactClass, boolean mustExist)
	throws SkinException
	{
		InstanceQuery query = findComponent(id, exactClass);
		if (query == null && mustExist)
			throw new SkinException("Component not found: " + id + " (" + exactClass.getName() + ")");
		return query;
	}

	/**
	 * Finds the component with the given id among the given components and their children.
	 */
	public InstanceQuery findComponentIn(Component[] list, String id)
	{
		return findComponentIn(list, id, null);
	}

	private InstanceQuery findComponentIn(Component[] list, String id, Class exactClass)
	{
		ArrayList instances = new ArrayList();
		collectInstances(list, instances);
		for (int i = 0; i < instances.size(); i++)
		{
			InstanceQuery query = (InstanceQuery) instances.get(i);
			if (id != null && id.equals(query.getFrameComponent().getID()) && (exactClass == null || query.getClass() == exactClass))
				return query;
		}
		return null;
	}

	/**
	 * Finds the component with the given tag, ignoring case.
	 */
	public InstanceQuery findTaggedComponent(String tag)
	{
		ArrayList instances = getInstances();
		for (int i = 0; i < instances.size(); i++)
		{
			InstanceQuery query = (InstanceQuery) instances.get(i);
			if (tag != null && tag.equalsIgnoreCase(query.getFrameComponent().getTag()))
				return query;
		}
		return null;
	}

	/**
	 * Returns the first visible, enabled and focusable input component among the given
	 * components, or null.
	 */
	public Component findFocusTarget(Component[] list)
	{
		for (int i = 0; i < list.length; i++)
		{
			Component c = list[i];
			if (!c.isVisible() || !c.isEnabled())
				continue;
			if (c.isFocusable() && (c instanceof JTextComponent || c instanceof AbstractButton || c instanceof JList
					|| c instanceof JTable || c instanceof JTree || c instanceof JComboBox))
				return c;
			if (c instanceof Container)
			{
				Component target = findFocusTarget(((Container) c).getComponents());
				if (target != null)
					return target;
			}
		}
		return null;
	}

	/**
	 * Shows or hides the given components.
	 */
	public void setComponentsVisible(Component[] list, boolean visible)
	{
		for (int i = 0; i < list.length; i++)
			list[i].setVisible(visible);
	}

	/**
	 * Resets the state of every component of the window.
	 */
	public void resetState()
	{
		ArrayList list = getInstances();
		for (int i = 0; i < list.size(); i++)
			((InstanceQuery) list.get(i)).resetState();
	}

	/**
	 * Lays out the given components, newly placed in the window, against their parents.
	 */
	public void bindComponents(Component[] list) throws SkinException
	{
		for (int i = 0; i < list.length; i++)
			resizeComponents(list[i], true);
	}

	/**
	 * Registers a child template shown inside the given panel, whose components' actions go to
	 * the given callback.
	 */
	void addChild(JComponent panel, ApplicationCallback callback, FrameTemplate childTemplate)
	{
		synchronized (children)
		{
			children.add(new ChildTemplate(panel, callback, childTemplate));
		}
	}

	/**
	 * Forgets the child templates shown inside the given panel, returning them.
	 */
	ArrayList removeChildren(JComponent panel)
	{
		ArrayList removed = new ArrayList();
		synchronized (children)
		{
			for (int i = children.size() - 1; i >= 0; i--)
			{
				if (((ChildTemplate) children.get(i)).panel == panel)
					removed.add(children.remove(i));
			}
		}
		return removed;
	}

	/**
	 * Returns the callback that receives the actions of the given component: the callback of the
	 * innermost child template that holds it, else the window's callback.
	 */
	public ApplicationCallback findCallback(Component component)
	{
		synchronized (children)
		{
			for (Component c = component; c != null && c != this; c = c.getParent())
			{
				for (int i = children.size() - 1; i >= 0; i--)
				{
					ChildTemplate child = (ChildTemplate) children.get(i);
					if (child.panel == c && child.callback != null)
						return child.callback;
				}
			}
		}
		return parent;
	}

	/**
	 * A frame template realized inside a panel of this window.
	 */
	static class ChildTemplate
	{
		JComponent panel;
		ApplicationCallback callback;
		FrameTemplate template;

		ChildTemplate(JComponent panel, ApplicationCallback callback, FrameTemplate template)
		{
			this.panel = panel;
			this.callback = callback;
			this.template = template;
		}
	}

	/**
	 * Moves an undecorated window when its background is dragged, and resizes a sizeable one
	 * when its bottom-right corner is dragged.
	 */
	private class WindowDragger extends MouseAdapter
	{
		private Point start = null;
		private Rectangle startBounds = null;
		private boolean resizing = false;

		public void mousePressed(MouseEvent e)
		{
			Window window = skinFrame.getWindow();
			if (window == null || skinFrame.getWindowState() == 2)
				return;
			start = e.getLocationOnScreen();
			startBounds = window.getBounds();
			Point p = javax.swing.SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), SkinWindow.this);
			resizing = sizeable && p.x >= getWidth() - RESIZE_CORNER && p.y >= getHeight() - RESIZE_CORNER;
		}

		public void mouseReleased(MouseEvent e)
		{
			start = null;
		}

		public void mouseDragged(MouseEvent e)
		{
			if (start == null)
				return;
			Window window = skinFrame.getWindow();
			int dx = e.getXOnScreen() - start.x;
			int dy = e.getYOnScreen() - start.y;
			if (resizing)
			{
				int width = Math.max(minSize.width, Math.min(maxSize.width, startBounds.width + dx));
				int height = Math.max(minSize.height, Math.min(maxSize.height, startBounds.height + dy));
				window.setSize(width, height);
				window.validate();
			}
			else
				window.setLocation(startBounds.x + dx, startBounds.y + dy);
		}
	}
}
