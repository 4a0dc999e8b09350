package com.zalrelix.common.dialog.choosers.color;

import java.awt.Color;

/**
 * Hears the colour picked in a color index, with its place in the palette.
 */
public interface ColorIndexListener
{
	public void colorSelected(Color color, int index);
}
