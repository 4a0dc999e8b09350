package com.zalrelix.skin;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders table cells in the font and colours of a table template.
 */
public class SkinTableCellRenderer extends DefaultTableCellRenderer
{
	public SkinTableCellRenderer(Skin skin, ComponentTable template)
	{
		ComponentAttributes attributes = template.getAttributes();
		setFont(attributes.getFont());
		setForeground(attributes.getForeground());
		setBackground(attributes.getBackground());
	}
}
