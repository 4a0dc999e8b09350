package com.zalrelix.common.dialog.choosers.font;

import java.awt.Font;

import javax.swing.DefaultListModel;

/**
 * The faces of one font family, as the font chooser lists them; shown by the family name.
 */
public class FontFamily
{
	private final DefaultListModel faces = new DefaultListModel();

	public void addFont(Font font)
	{
		faces.addElement(font);
	}

	public DefaultListModel getFaces()
	{
		return faces;
	}

	public String toString()
	{
		return faces.isEmpty() ? "" : ((Font) faces.get(0)).getFamily();
	}
}
