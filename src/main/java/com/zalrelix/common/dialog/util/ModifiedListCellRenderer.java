package com.zalrelix.common.dialog.util;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders list cells with another renderer and lets the subclass change the component it gives.
 */
public abstract class ModifiedListCellRenderer implements ListCellRenderer
{
	private final ListCellRenderer baseRenderer;

	public ModifiedListCellRenderer(ListCellRenderer baseRenderer)
	{
		this.baseRenderer = baseRenderer;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		Component c = baseRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		modify(c, value);
		return c;
	}

	/**
	 * Changes the component the base renderer gave for value.
	 */
	protected abstract void modify(Component component, Object value);
}
