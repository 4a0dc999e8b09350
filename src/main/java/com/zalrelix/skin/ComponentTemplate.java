package com.zalrelix.skin;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * The look of a kind of component, shared by every frame component that names it: its
 * attributes, an optional base image (a strip of frames painted with an optional edge clip) and
 * selection colours. Subclasses mark the kind of component and add what only that kind uses.
 */
public class ComponentTemplate
{
	/** ID of this template */
	private String id = null;

	private ComponentAttributes attributes = new ComponentAttributes();

	/** base image, a horizontal strip of baseImageCount frames */
	private ImageIcon baseImage = null;

	private int baseImageCount = 1;

	/** frame of the strip per state: normal, rollover, pressed, disabled */
	private int[] imageIndices = {0, 0, 0, 0};

	/** borders of the base image kept unscaled (l, t, r, b) */
	private int[] edgeClip = {0, 0, 0, 0};

	private boolean edgeClipSet = false;

	private Color selectForeground = Color.WHITE;

	private Color selectBackground = new Color(0x3060A0);

	public String getID() { return id; }
	protected void setID(String id) { this.id = id; }

	public ComponentAttributes getAttributes() { return attributes; }

	public ImageIcon getBaseImage() { return baseImage; }
	protected void setBaseImage(ImageIcon baseImage) { this.baseImage = baseImage; }

	public int getBaseImageCount() { return baseImageCount; }
	protected void setBaseImageCount(int baseImageCount) { this.baseImageCount = Math.max(1, baseImageCount); }

	/**
	 * Return the strip frame of a state (0 normal, 1 rollover, 2 pressed, 3 disabled), -1 if out of range
	 */
	public int getImageIndex(int state)
	{
		if (state < 0 || state >= imageIndices.length)
			return -1;
		return imageIndices[state];
	}

	protected void setImageIndex(int state, int index)
	{
		if (state >= 0 && state < imageIndices.length)
			imageIndices[state] = index;
	}

	/**
	 * Return the edge clip (l, t, r, b); never null
	 */
	public int[] getEdgeClip() { return edgeClip; }

	public boolean hasEdgeClip() { return edgeClipSet; }

	protected void setEdgeClip(int[] edgeClip)
	{
		this.edgeClip = edgeClip;
		edgeClipSet = true;
	}

	public Color getSelectForeground() { return selectForeground; }
	protected void setSelectForeground(Color selectForeground) { this.selectForeground = selectForeground; }

	public Color getSelectBackground() { return selectBackground; }
	protected void setSelectBackground(Color selectBackground) { this.selectBackground = selectBackground; }

	/**
	 * Dump this template into a human readable form
	 */
	public void output()
	{
		System.out.println("\tTemplate ID: " + id + " (" + getClass().getName() + ")");
		attributes.output();
		System.out.println("\t\tBase Image: " + baseImage + " x" + baseImageCount);
		System.out.println("");
	}
}
