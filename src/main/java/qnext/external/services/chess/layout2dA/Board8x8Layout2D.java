package qnext.external.services.chess.layout2dA;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

/**
 * Lays out a flat 8x8 board in the order the board views add their children:
 * <ul>
 * <li>0: the side indicator; its name "b" turns the board so that the last rank and file are at
 * the bottom left;</li>
 * <li>1-64 and 65-128: two layers of squares, child 1 + y * 8 + x for square x (file), y (rank);</li>
 * <li>129-136: the border, clockwise from the top left corner: corner, top, corner, right, corner,
 * bottom, corner, left;</li>
 * <li>137-144 and 145-152, where present: the rank labels 1-8 beside the left border and the file
 * labels A-H in the bottom border.</li>
 * </ul>
 * The border is half a square wide.
 */
public class Board8x8Layout2D implements LayoutManager2, Serializable
{
	private static final long serialVersionUID = 200L;

	public Board8x8Layout2D()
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
		int count = target.getComponentCount();
		if (count < 137)
			return;
		Insets insets = target.getInsets();
		int side = Math.min(target.getWidth() - insets.left - insets.right, target.getHeight() - insets.top - insets.bottom);
		int square = side / 9;
		int border = square / 2;
		int left = insets.left;
		int top = insets.top;
		int board = square * 8;
		boolean turned = "b".equals(target.getComponent(0).getName());
		for (int y = 0; y < 8; y++)
		{
			for (int x = 0; x < 8; x++)
			{
				int column = turned ? 7 - x : x;
				int row = turned ? y : 7 - y;
				int px = left + border + column * square;
				int py = top + border + row * square;
				target.getComponent(1 + y * 8 + x).setBounds(px, py, square, square);
				target.getComponent(65 + y * 8 + x).setBounds(px, py, square, square);
			}
		}
		int far = border + board;
		target.getComponent(129).setBounds(left, top, border, border);
		target.getComponent(130).setBounds(left + border, top, board, border);
		target.getComponent(131).setBounds(left + far, top, border, border);
		target.getComponent(132).setBounds(left + far, top + border, border, board);
		target.getComponent(133).setBounds(left + far, top + far, border, border);
		target.getComponent(134).setBounds(left + border, top + far, board, border);
		target.getComponent(135).setBounds(left, top + far, border, border);
		target.getComponent(136).setBounds(left, top + border, border, board);
		if (count < 153)
			return;
		for (int i = 0; i < 8; i++)
		{
			int place = turned ? 7 - i : i;
			Component rank = target.getComponent(137 + i);
			Component file = target.getComponent(145 + i);
			rank.setBounds(left, top + border + (7 - place) * square + (square - rank.getHeight()) / 2, border, rank.getHeight());
			file.setBounds(left + border + place * square + (square - file.getWidth()) / 2, top + far, file.getWidth(), border);
		}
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
