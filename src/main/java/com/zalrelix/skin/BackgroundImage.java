package com.zalrelix.skin;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Paints skin images: the base image of a component's template as its background, and frames of
 * image strips with an optional edge clip.
 */
public class BackgroundImage
{
	/**
	 * Paints the base image of the component's template over the whole component, when the
	 * template has one.
	 */
	public static void paintBackground(FrameComponent component, JComponent instance, Graphics g)
	{
		if (!(instance instanceof InstanceQuery))
			return;
		ComponentTemplate template = ((InstanceQuery) instance).getComponentTemplate();
		if (template == null || template.getBaseImage() == null)
			return;
		paintFrame(g, template.getBaseImage(), template.getImageIndex(0), template.getBaseImageCount(),
				template.hasEdgeClip() ? template.getEdgeClip() : null, 0, 0, instance.getWidth(), instance.getHeight());
	}

	/**
	 * Paints frame number frame of a horizontal strip of count frames into the given rectangle.
	 * With an edge clip (left, top, right, bottom) the corners keep their size, the edges stretch
	 * along one direction and the centre in both; without one the frame is stretched.
	 */
	public static void paintFrame(Graphics g, ImageIcon icon, int frame, int count, int[] clip, int x, int y, int width, int height)
	{
		if (icon == null || width <= 0 || height <= 0)
			return;
		Image image = icon.getImage();
		count = Math.max(count, 1);
		int frameWidth = icon.getIconWidth() / count;
		int sx = Math.max(0, Math.min(frame, count - 1)) * frameWidth;
		int sh = icon.getIconHeight();
		if (clip == null)
		{
			g.drawImage(image, x, y, x + width, y + height, sx, 0, sx + frameWidth, sh, null);
			return;
		}
		int[] dxs = {x, x + clip[0], x + width - clip[2], x + width};
		int[] dys = {y, y + clip[1], y + height - clip[3], y + height};
		int[] sxs = {sx, sx + clip[0], sx + frameWidth - clip[2], sx + frameWidth};
		int[] sys = {0, clip[1], sh - clip[3], sh};
		for (int row = 0; row < 3; row++)
		{
			for (int col = 0; col < 3; col++)
			{
				if (dxs[col + 1] > dxs[col] && dys[row + 1] > dys[row])
					g.drawImage(image, dxs[col], dys[row], dxs[col + 1], dys[row + 1], sxs[col], sys[row], sxs[col + 1], sys[row + 1], null);
			}
		}
	}

	/**
	 * Paints the base image frame of a button's state (normal, rollover, pressed or selected,
	 * disabled) over the whole button.
	 */
	public static void paintButton(AbstractButton button, ComponentTemplate template, Graphics g)
	{
		ButtonModel model = button.getModel();
		int state = 0;
		if (!model.isEnabled())
			state = 3;
		else if (model.isPressed() || model.isSelected())
			state = 2;
		else if (model.isRollover())
			state = 1;
		paintFrame(g, template.getBaseImage(), template.getImageIndex(state), template.getBaseImageCount(),
				template.hasEdgeClip() ? template.getEdgeClip() : null, 0, 0, button.getWidth(), button.getHeight());
	}
}
