package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A Swing border drawn from a skin border: its image (with the border's edge clip) or else its
 * colour, over the border's insets. Margins added with addMargin widen the insets without being
 * painted.
 */
public class SkinBorder implements Border
{
	private FrameBorder border = null;

	private Insets margin = new Insets(0, 0, 0, 0);

	public SkinBorder(FrameBorder border)
	{
		this.border = border;
	}

	/**
	 * Adds a margin (which may be negative) to the insets of this border.
	 */
	public void addMargin(Insets extra)
	{
		margin = new Insets(margin.top + extra.top, margin.left + extra.left, margin.bottom + extra.bottom, margin.right + extra.right);
	}

	public Insets getBorderInsets(Component c)
	{
		Insets insets = border.getInsets();
		return new Insets(insets.top + margin.top, insets.left + margin.left, insets.bottom + margin.bottom, insets.right + margin.right);
	}

	public boolean isBorderOpaque()
	{
		return false;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Insets insets = border.getInsets();
		if (border.getImage() != null)
		{
			int[] clip = border.getEdgeClip();
			if (clip == null)
				clip = new int[] {insets.left, insets.top, insets.right, insets.bottom};
			Graphics area = g.create();
			area.clipRect(x, y, width, height);
			int[] dxs = {x, x + insets.left, x + width - insets.right, x + width};
			int[] dys = {y, y + insets.top, y + height - insets.bottom, y + height};
			// the four strips around the inside, which is left to the component
			for (int i = 0; i < 4; i++)
			{
				Graphics piece = area.create();
				if (i == 0)
					piece.clipRect(x, y, width, insets.top);
				else if (i == 1)
					piece.clipRect(x, dys[2], width, insets.bottom);
				else if (i == 2)
					piece.clipRect(x, dys[1], insets.left, dys[2] - dys[1]);
				else
					piece.clipRect(dxs[2], dys[1], insets.right, dys[2] - dys[1]);
				BackgroundImage.paintFrame(piece, border.getImage(), 0, 1, clip, x, y, width, height);
				piece.dispose();
			}
			area.dispose();
		}
		else if (border.getColor() != null)
		{
			Color old = g.getColor();
			g.setColor(border.getColor());
			g.fillRect(x, y, width, insets.top);
			g.fillRect(x, y + height - insets.bottom, width, insets.bottom);
			g.fillRect(x, y + insets.top, insets.left, height - insets.top - insets.bottom);
			g.fillRect(x + width - insets.right, y + insets.top, insets.right, height - insets.top - insets.bottom);
			g.setColor(old);
		}
	}
}
