package qnext.external.services.chess.layout3dA;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

/**
 * Centres the 3D board host inside its container at the aspect ratio of the 635 by 420 design
 * that Board8x8Layout3D scales from. Every child gets the same centred rectangle.
 */
public class CenterRectangleLayout3D implements LayoutManager2, Serializable
{
	private static final long serialVersionUID = 200L;

	// width / height of the 635 x 420 board design
	static final double ASPECT = 635.0 / 420.0;

	public CenterRectangleLayout3D()
	{
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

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
		int w = width;
		int h = (int)(width / ASPECT);
		if (h > height)
		{
			h = height;
			w = (int)(height * ASPECT);
		}
		for (int i = 0; i < target.getComponentCount(); i++)
			target.getComponent(i).setBounds(insets.left + (width - w) / 2, insets.top + (height - h) / 2, w, h);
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
