package com.zalrelix.skin;

import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuListener;

/**
 * Builds menus from the menu items of the skin (the FrameMenuItems the parser hands to
 * addMenuItem, by id). An item's text is the skin item's text, else the string table entry of its
 * id, else the text the caller gives. Menus and items take the look of the template
 * Default.Menu when the skin has one.
 */
public class SkinMenu
{
	private Skin skin = null;

	/** The skin's menu items, by id. */
	private Hashtable items = new Hashtable();

	public SkinMenu(Skin skin)
	{
		this.skin = skin;
	}

	/**
	 * Adds a menu item of the skin.
	 */
	public void addMenuItem(FrameMenuItem item)
	{
		if (item.getID() != null)
			items.put(item.getID(), item);
	}

	/**
	 * Returns the skin's menu item with the given id, or null.
	 */
	public FrameMenuItem findMenuItem(String id)
	{
		return (id != null) ? (FrameMenuItem) items.get(id) : null;
	}

	private FrameMenuItem resolve(String id, String text)
	{
		FrameMenuItem found = findMenuItem(id);
		FrameMenuItem item = (found != null) ? (FrameMenuItem) found.copy() : new FrameMenuItem();
		if (found == null)
			item.setID(id);
		if (isBlank(item.getText()) && id != null)
			item.setText(skin.findStringTableEntry(id, true));
		if (isBlank(item.getText()))
			item.setText((text != null) ? text : "");
		return item;
	}

	/** A frame component's text starts as "": that, like null, is no text of its own. */
	private static boolean isBlank(String text)
	{
		return text == null || text.length() == 0;
	}

	private ComponentTemplate template()
	{
		ComponentTemplate template = skin.findTemplate("Default.Menu");
		return (template != null) ? template : new ComponentTemplate();
	}

	/**
	 * Builds a menu item and adds it to the given menu (a JMenu, a popup or any component); its
	 * menu item id (getMenuItemID) is slot.
	 */
	public InstanceMenuItem constructMenuItem(String id, String text, ActionListener listener, JComponent menu, int slot)
	{
		InstanceMenuItem item = new InstanceMenuItem(skin, template(), resolve(id, text), slot);
		if (listener != null)
			item.addActionListener(listener);
		if (menu instanceof JMenu)
			((JMenu) menu).add(item);
		else if (menu != null)
			menu.add(item);
		return item;
	}

	public InstanceMenu constructMenu(String id, String text)
	{
		return new InstanceMenu(skin, template(), resolve(id, text));
	}

	/**
	 * Builds a menu whose selection and popup events go to the given listeners.
	 */
	public InstanceMenu constructMenu(String id, String text, MenuListener menuListener, PopupMenuListener popupListener)
	{
		InstanceMenu menu = constructMenu(id, text);
		if (menuListener != null)
			menu.addMenuListener(menuListener);
		if (popupListener != null)
			menu.getPopupMenu().addPopupMenuListener(popupListener);
		return menu;
	}

	/**
	 * Adds a separator to a menu.
	 */
	public void addSeparator(JComponent menu)
	{
		if (menu instanceof JMenu)
			((JMenu) menu).addSeparator();
		else if (menu instanceof JPopupMenu)
			((JPopupMenu) menu).addSeparator();
		else
			menu.add(new JSeparator());
	}

	/**
	 * Returns the number of entries of a menu.
	 */
	public int countMenuItems(JComponent menu)
	{
		if (menu instanceof JMenu)
			return ((JMenu) menu).getMenuComponentCount();
		return menu.getComponentCount();
	}

	/**
	 * Gives a popup menu the skin's look: the border named by the skin property
	 * PopupMenu.Border, and the colours of Default.Menu.
	 */
	public void initializePopup(JPopupMenu popup)
	{
		String border = skin.getProperty("PopupMenu.Border");
		if (border != null && skin.findBorder(border) != null)
			popup.setBorder(new SkinBorder(skin.findBorder(border)));
		ComponentTemplate template = skin.findTemplate("Default.Menu");
		if (template != null)
		{
			popup.setBackground(template.getAttributes().getBackground());
			popup.setForeground(template.getAttributes().getForeground());
		}
	}

	/**
	 * Returns the menu item id an item was built with, or -1 for other items.
	 */
	public int getMenuItemID(JMenuItem item)
	{
		if (item instanceof InstanceMenuItem)
			return ((InstanceMenuItem) item).getSlot();
		return -1;
	}
}
