package qnext.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Lays out the panels of a zone. A child added with a Rectangle anchor takes that part of the
 * container, the anchor being in percent (a space of 100 by 100); the anchor is read at each
 * layout, so changing it and revalidating moves the child. A child added without one is centred
 * at its preferred size.
 */
public class ZoneLayout implements LayoutManager2
{
	private Hashtable anchors = new Hashtable();

	public void addLayoutComponent(Component component, Object constraints)
	{
		if (constraints instanceof Rectangle)
			anchors.put(component, constraints);
		else
			anchors.remove(component);
	}

	public void addLayoutComponent(String name, Component component)
	{
	}

	public void removeLayoutComponent(Component component)
	{
		anchors.remove(component);
	}

	/**
	 * Edges are worked out from the percent edges of the anchor, so children that meet in the
	 * anchors meet on the screen, with no gap from rounding.
	 */
	public void layoutContainer(Container parent)
	{
		Insets insets = parent.getInsets();
		int width = parent.getWidth() - insets.left - insets.right;
		int height = parent.getHeight() - insets.top - insets.bottom;
		for (int i = 0; i < parent.getComponentCount(); i++)
		{
			Component child = parent.getComponent(i);
			Rectangle anchor = (Rectangle)anchors.get(child);
			if (anchor != null)
			{
				int left = width * anchor.x / 100;
				int top = height * anchor.y / 100;
				child.setBounds(insets.left + left, insets.top + top,
					width * (anchor.x + anchor.width) / 100 - left, height * (anchor.y + anchor.height) / 100 - top);
			}
			else
			{
				Dimension size = child.getPreferredSize();
				int w = Math.min(size.width, width);
				int h = Math.min(size.height, height);
				child.setBounds(insets.left + (width - w) / 2, insets.top + (height - h) / 2, w, h);
			}
		}
	}

	/**
	 * The smallest size at which every anchored child gets its minimum size, and every other
	 * child its minimum size.
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
		return size(parent, false);
	}

	/** As the minimum, but children without an anchor get their preferred size. */
	public Dimension preferredLayoutSize(Container parent)
	{
		return size(parent, true);
	}

	private Dimension size(Container parent, boolean preferred)
	{
		int width = 0, height = 0;
		for (int i = 0; i < parent.getComponentCount(); i++)
		{
			Component child = parent.getComponent(i);
			if (!child.isVisible())
				continue;
			Rectangle anchor = (Rectangle)anchors.get(child);
			Dimension size = anchor == null && preferred ? child.getPreferredSize() : child.getMinimumSize();
			if (anchor != null)
			{
				size = new Dimension(size.width * 100 / Math.max(1, anchor.width), size.height * 100 / Math.max(1, anchor.height));
			}
			width = Math.max(width, size.width);
			height = Math.max(height, size.height);
		}
		Insets insets = parent.getInsets();
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension maximumLayoutSize(Container parent)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent)
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent)
	{
		return 0.5f;
	}

	public void invalidateLayout(Container parent)
	{
	}
}
