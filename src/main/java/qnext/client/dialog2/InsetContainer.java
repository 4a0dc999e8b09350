package qnext.client.dialog2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * A panel whose children are placed in percent of its area: anchors are rectangles in a space
 * of 100 by 100. A grid of tenths can be painted under the children.
 */
public class InsetContainer extends JPanel
{
	private boolean gridVisible = false;

	/**
	 * Brings an anchor into the 100 by 100 space: the corner inside it, the size at least 1 and
	 * no larger than the room left from the corner.
	 */
	public static void normalize(Rectangle anchor)
	{
		anchor.x = Math.max(0, Math.min(99, anchor.x));
		anchor.y = Math.max(0, Math.min(99, anchor.y));
		anchor.width = Math.max(1, Math.min(100 - anchor.x, anchor.width));
		anchor.height = Math.max(1, Math.min(100 - anchor.y, anchor.height));
	}

	/** The insets of the area the children are placed in. */
	public Insets getContentInsets()
	{
		return getInsets();
	}

	public boolean isGridVisible()
	{
		return gridVisible;
	}

	public void setGridVisible(boolean value)
	{
		gridVisible = value;
		repaint();
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (!gridVisible)
			return;
		Insets insets = getContentInsets();
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		g.setColor(Color.LIGHT_GRAY);
		for (int i = 1; i < 10; i++)
		{
			int x = insets.left + width * i / 10;
			int y = insets.top + height * i / 10;
			g.drawLine(x, insets.top, x, insets.top + height);
			g.drawLine(insets.left, y, insets.left + width, y);
		}
	}
}
