/*
 * Lays components out as a wrapping grid of equal cells, each as large as the largest visible
 * preferred size. The column count comes from the container's current width, so the preferred
 * height grows as the container narrows. Each component keeps its preferred size and is centred in
 * its cell, and hidden components take no cell.
 */
package qnext.external.services.sphoto.common.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout of equal cells: the components go left to right in rows that wrap at the
 * container's width, each in a cell of the largest preferred size, spaced by the gaps. The
 * alignment places each row as FlowLayout does.
 */
public class GridFlowLayout extends FlowLayout
{
	public GridFlowLayout(int align, int hgap, int vgap)
	{
		super(align, hgap, vgap);
	}

	/**
	 * Hidden components are skipped; with none visible the cell is 0 by 0.
	 */
	private static Dimension cellSize(Container target)
	{
		Dimension cell = new Dimension(0, 0);
		for (int i = 0; i < target.getComponentCount(); i++)
		{
			Component c = target.getComponent(i);
			if (c.isVisible())
			{
				Dimension d = c.getPreferredSize();
				cell.width = Math.max(cell.width, d.width);
				cell.height = Math.max(cell.height, d.height);
			}
		}
		return cell;
	}

	/**
	 * Fits as many cells as the inner width allows after one leading gap, never fewer than one:
	 * width 400, hgap 5 and cell 90 give (400-5)/95 = 4 columns. The inner max keeps a zero-width
	 * cell with no gap from dividing by zero.
	 */
	private int columns(Container target, Dimension cell)
	{
		Insets insets = target.getInsets();
		int width = target.getWidth() - insets.left - insets.right - getHgap();
		return Math.max(1, width / Math.max(1, cell.width + getHgap()));
	}

	@Override
	public void layoutContainer(Container target)
	{
		synchronized (target.getTreeLock())
		{
			Dimension cell = cellSize(target);
			int columns = columns(target, cell);
			Insets insets = target.getInsets();
			int rowWidth = columns * (cell.width + getHgap()) - getHgap();
			// The slack after both edge gaps: with the example above it is 400-10-375 = 15, so
			// CENTER shifts each row by 7. Any other alignment, LEFT and LEADING included, starts
			// at the left gap.
			int free = target.getWidth() - insets.left - insets.right - 2 * getHgap() - rowWidth;
			int left = insets.left + getHgap();
			if (CENTER == getAlignment())
			{
				left += Math.max(0, free / 2);
			}
			else if (RIGHT == getAlignment() || TRAILING == getAlignment())
			{
				left += Math.max(0, free);
			}
			int index = 0;
			for (int i = 0; i < target.getComponentCount(); i++)
			{
				Component c = target.getComponent(i);
				if (false == c.isVisible())
				{
					continue;
				}
				int x = left + (index % columns) * (cell.width + getHgap());
				// index counts only visible components, so a hidden one leaves no hole in the
				// grid.
				int y = insets.top + getVgap() + (index / columns) * (cell.height + getVgap());
				Dimension d = c.getPreferredSize();
				c.setBounds(x + (cell.width - d.width) / 2, y + (cell.height - d.height) / 2, d.width, d.height);
				index++;
			}
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container target)
	{
		synchronized (target.getTreeLock())
		{
			Dimension cell = cellSize(target);
			int count = 0;
			for (int i = 0; i < target.getComponentCount(); i++)
			{
				count += target.getComponent(i).isVisible() ? 1 : 0;
			}
			int columns = columns(target, cell);
			// Rounds up, so 9 components in 4 columns need 3 rows; with no visible component there
			// are 0 rows and only the gaps and insets remain.
			int rows = (count + columns - 1) / columns;
			Insets insets = target.getInsets();
			return new Dimension(insets.left + insets.right + columns * (cell.width + getHgap()) + getHgap(),
				insets.top + insets.bottom + rows * (cell.height + getVgap()) + getVgap());
		}
	}
}
