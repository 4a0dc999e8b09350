package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JToolTip;

/**
 * A realized component of a frame: the Swing widget together with the frame component and the
 * component template it was built from.
 */
public interface InstanceQuery
{
	/** Returns the Swing component of this instance. */
	public JComponent getBaseComponent();

	/** Returns the frame component this instance displays. */
	public FrameComponent getFrameComponent();

	/** Returns the component template this instance uses. */
	public ComponentTemplate getComponentTemplate();

	/** Returns the bound expressions of this instance. */
	public ComponentBounds getComponentBounds();

	/** Sets the bounds last evaluated from the bound expressions. */
	public void setExpressionBounds(Rectangle bounds);

	/** Sets the area used for hit testing, or null for the bounds. */
	public void setRegionArea(Area area);

	/** Resets the instance to its default state. */
	public void resetState();

	/** Copies the bounds of the frame component into this instance. */
	public void setInstanceBounds(SkinFrame frame);

	/** Computes the default preferred size with the given graphics. */
	public Dimension getPreferredSize(Graphics g);

	public void setPreferredSize(Dimension size);

	/** Frees the resources of the instance. */
	public void close();

	public boolean contains(int x, int y);

	public JToolTip createToolTip();
}
