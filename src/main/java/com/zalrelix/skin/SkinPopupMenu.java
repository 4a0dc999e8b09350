package com.zalrelix.skin;

import javax.swing.JPopupMenu;

/**
 * A popup menu of the skin; SkinMenu.initializePopup gives it the skin's look and SkinMenu
 * builds its items.
 */
public class SkinPopupMenu extends JPopupMenu
{
	public SkinPopupMenu()
	{
	}
}
