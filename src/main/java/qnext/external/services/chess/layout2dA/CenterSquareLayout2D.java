/*
 * Lays out by taking the smaller inner dimension as the square's side and splitting the leftover
 * space evenly on both sides; it keeps no state, so the add, remove and invalidate calls have
 * nothing to do.
 */
package qnext.external.services.chess.layout2dA;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

/**
 * Centres the 2D board host inside its container as the largest square that fits. Every child
 * gets the same centred square.
 */
public class CenterSquareLayout2D implements LayoutManager2, Serializable
{
	private static final long serialVersionUID = 200L;

	public CenterSquareLayout2D()
	{
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	/**
	 * The preferred size is just the container's current size, so this layout never asks its
	 * parent to resize it.
	 */
	public Dimension preferredLayoutSize(Container target)
	{
		return target.getSize();
	}

	public Dimension minimumLayoutSize(Container target)
	{
		return new Dimension(0, 0);
	}

	public void layoutContainer(Container target)
	{
		Insets insets = target.getInsets();
		int width = target.getWidth() - insets.left - insets.right;
		int height = target.getHeight() - insets.top - insets.bottom;
		// For an inner area of 300 by 200, the side is 200 and the square starts 50 pixels right
		// of the left inset; an odd leftover loses its last pixel to integer division.
		int side = Math.min(width, height);
		for (int i = 0; i < target.getComponentCount(); i++)
			target.getComponent(i).setBounds(insets.left + (width - side) / 2, insets.top + (height - side) / 2, side, side);
	}

	public void addLayoutComponent(Component comp, Object constraints)
	{
	}

	public Dimension maximumLayoutSize(Container target)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}

	public void invalidateLayout(Container target)
	{
	}
}
