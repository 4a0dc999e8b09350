package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

/**
 * Look shared by the components of one template: font, colours, margins, opacity, text
 * antialiasing and border.
 */
public class ComponentAttributes
{
	private Font font = SkinConstants.font;

	private Color foreground = Color.BLACK;

	private Color background = new Color(0xE0E0E0);

	/** inner margins (l, t, r, b) */
	private Insets margins = new Insets(0, 0, 0, 0);

	private boolean opaque = true;

	private boolean antialias = false;

	/** ID of the border drawn around the components, or null */
	private String border = null;

	public Font getFont() { return font; }
	public void setFont(Font font) { this.font = font; }

	public Color getForeground() { return foreground; }
	public void setForeground(Color foreground) { this.foreground = foreground; }

	public Color getBackground() { return background; }
	public void setBackground(Color background) { this.background = background; }

	/**
	 * Return the margins; never null
	 */
	public Insets getMargins() { return margins; }
	public void setMargins(Insets margins) { this.margins = margins; }

	public boolean getOpaque() { return opaque; }
	public void setOpaque(boolean opaque) { this.opaque = opaque; }

	public boolean getAntialias() { return antialias; }
	public void setAntialias(boolean antialias) { this.antialias = antialias; }

	/**
	 * Return the ID of the border, or null if none
	 */
	public String getBorder() { return border; }

	/**
	 * Set the ID of the border (null for none)
	 */
	public void setAttributeValue(String border) { this.border = border; }

	public void output()
	{
		System.out.println("\t\tFont: " + font);
		System.out.println("\t\tForeground: " + foreground);
		System.out.println("\t\tBackground: " + background);
		System.out.println("\t\tMargins: " + margins);
		System.out.println("\t\tOpaque: " + opaque);
		System.out.println("\t\tBorder: " + border);
	}
}
