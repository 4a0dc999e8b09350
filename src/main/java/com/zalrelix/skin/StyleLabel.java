package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.SwingConstants;

/**
 * Lays out and paints the text of a label: lines break at '\n' and, when wrapping, between words
 * at the width of the label; each line is justified left, centre or right, and the block is
 * centred vertically in the label.
 */
public class StyleLabel
{
	private String text = "";

	public void setText(String text)
	{
		this.text = text == null ? "" : text;
	}

	/**
	 * Measure the text within the bounds less the insets and, if paint is set, draw it
	 * @return the size of the text block (insets not included)
	 */
	public Dimension paintStyledLabel(Graphics g, Rectangle bounds, Point offset, Insets insets, Font font,
			Color color, int justification, boolean wrap, boolean paint)
	{
		FontMetrics fm = g.getFontMetrics(font);
		int available = bounds.width - insets.left - insets.right;
		ArrayList lines = layout(fm, wrap ? available : 0);

		int width = 0;
		for (int i = 0; i < lines.size(); i++)
			width = Math.max(width, fm.stringWidth((String)lines.get(i)));
		Dimension size = new Dimension(width, lines.size() * fm.getHeight());

		if (paint)
		{
			g.setFont(font);
			g.setColor(color);
			int y = offset.y + insets.top + Math.max(0, (bounds.height - insets.top - insets.bottom - size.height) / 2);
			for (int i = 0; i < lines.size(); i++)
			{
				String line = (String)lines.get(i);
				int x = offset.x + insets.left;
				if (justification == SwingConstants.CENTER)
					x += (available - fm.stringWidth(line)) / 2;
				else if (justification == SwingConstants.RIGHT)
					x += available - fm.stringWidth(line);
				g.drawString(line, x, y + fm.getAscent());
				y += fm.getHeight();
			}
		}
		return size;
	}

	/**
	 * Split the text into lines; a positive width also breaks between words
	 */
	private ArrayList layout(FontMetrics fm, int width)
	{
		ArrayList lines = new ArrayList();
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++)
		{
			String paragraph = paragraphs[p];
			if (width <= 0 || fm.stringWidth(paragraph) <= width)
			{
				lines.add(paragraph);
				continue;
			}
			String[] words = paragraph.split(" ");
			StringBuffer line = new StringBuffer();
			for (int w = 0; w < words.length; w++)
			{
				String candidate = line.length() == 0 ? words[w] : line + " " + words[w];
				if (line.length() > 0 && fm.stringWidth(candidate) > width)
				{
					lines.add(line.toString());
					line = new StringBuffer(words[w]);
				}
				else
					line = new StringBuffer(candidate);
			}
			lines.add(line.toString());
		}
		return lines;
	}
}
