package qnext.external.services.common.gui.tree;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * A tree without lines and expand handles: the rows are the cells alone, as for a flat list of
 * items with covers.
 */
public class FlatTreeUI extends BasicTreeUI
{
	@Override
	protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path,
		int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
	{
	}

	@Override
	protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path)
	{
	}

	@Override
	protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row,
		boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
	{
	}

	@Override
	public void installUI(JComponent c)
	{
		super.installUI(c);
		setLeftChildIndent(0);
		setRightChildIndent(0);
	}
}
