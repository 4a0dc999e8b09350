package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.ImageIcon;

/**
 * A border of the skin: its insets, drawn either from an image (with an optional edge clip) or
 * in a plain colour.
 */
public class FrameBorder
{
	/** ID of this border */
	private String id = null;

	private Insets insets = new Insets(0, 0, 0, 0);

	private Color color = null;

	private ImageIcon image = null;

	/** borders of the image kept unscaled (l, t, r, b), or null */
	private int[] edgeClip = null;

	public String getID() { return id; }
	protected void setID(String id) { this.id = id; }

	/**
	 * Return the insets of this border; never null
	 */
	public Insets getInsets() { return insets; }
	protected void setInsets(Insets insets) { this.insets = insets; }

	public Color getColor() { return color; }
	protected void setColor(Color color) { this.color = color; }

	public ImageIcon getImage() { return image; }
	protected void setImage(ImageIcon image) { this.image = image; }

	public int[] getEdgeClip() { return edgeClip; }
	protected void setEdgeClip(int[] edgeClip) { this.edgeClip = edgeClip; }
}
