package com.zalrelix.common.dialog.choosers.color;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import qnext.services.api.SkinAPI;

/**
 * A gradient that fills its parent panel, with a thumb the user drags over it. The thumb position
 * is a pair of fractions (0 to 1) across and down. The gradient is rendered on a thread of its
 * own each time the size or the colours change; a newer rendering aborts the one under way.
 */
abstract class GradientPicker extends JComponent
{
	/** the thumb position, fractions of the width and the height */
	protected float thumbX = 0, thumbY = 0;

	private final EventListenerList listeners = new EventListenerList();

	private ImageIcon gradient = null;

	/** number of the latest rendering; a rendering of an older number is aborted */
	private volatile int rendering = 0;

	private class Renderer extends Thread
	{
		final int number;

		final int width, height;

		Renderer(int number, int width, int height)
		{
			super("Gradient " + number);
			this.number = number;
			this.width = width;
			this.height = height;
			setDaemon(true);
		}

		public void run()
		{
			final ImageIcon icon = createGradientIcon(width, height);
			if (icon == null)
				return;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (number == rendering)
					{
						gradient = icon;
						repaint();
					}
				}
			});
		}
	}

	protected GradientPicker(SkinAPI api, JPanel parent)
	{
		parent.setLayout(new BorderLayout());
		parent.add(this, BorderLayout.CENTER);
		MouseAdapter mouse = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				moveThumb(e);
			}

			public void mouseDragged(MouseEvent e)
			{
				moveThumb(e);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				refreshGradient();
			}
		});
	}

	private void moveThumb(MouseEvent e)
	{
		setThumbPosition((float) e.getX() / Math.max(1, getWidth() - 1), (float) e.getY() / Math.max(1, getHeight() - 1));
	}

	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(ChangeListener.class, listener);
	}

	/**
	 * Moves the thumb (each fraction kept within 0 to 1) and tells the listeners, unless the
	 * position is one the picker does not tell apart from the current one.
	 */
	protected void setThumbPosition(float x, float y)
	{
		x = Math.max(0, Math.min(1, x));
		y = Math.max(0, Math.min(1, y));
		if (isAtLimit(x, y))
			return;
		drawMarker(thumbPixelX(), thumbPixelY());
		thumbX = x;
		thumbY = y;
		drawMarker(thumbPixelX(), thumbPixelY());
		ChangeEvent event = new ChangeEvent(this);
		Object[] list = listeners.getListenerList();
		for (int i = list.length - 1; i >= 0; i -= 2)
			((ChangeListener) list[i]).stateChanged(event);
	}

	/**
	 * True when a move to (x, y) changes nothing the picker shows: here, the same position.
	 */
	protected boolean isAtLimit(float x, float y)
	{
		return x == thumbX && y == thumbY;
	}

	private int thumbPixelX()
	{
		return Math.round(thumbX * (getWidth() - 1));
	}

	private int thumbPixelY()
	{
		return Math.round(thumbY * (getHeight() - 1));
	}

	/**
	 * Marks an area of the picker (where a thumb is drawn) for painting again.
	 */
	protected void fillMarkerRect(int x, int y, int width, int height)
	{
		repaint(x, y, width, height);
	}

	/**
	 * Renders the gradient again, for the current size, aborting a rendering under way.
	 */
	protected void refreshGradient()
	{
		int number = ++rendering;
		if (getWidth() > 0 && getHeight() > 0)
			new Renderer(number, getWidth(), getHeight()).start();
	}

	/**
	 * True in createGradientIcon when a newer rendering has started: the icon is then not needed.
	 */
	protected boolean isRenderingAborted()
	{
		Thread current = Thread.currentThread();
		return current instanceof Renderer && ((Renderer) current).number != rendering;
	}

	protected void paintComponent(Graphics g)
	{
		if (gradient != null)
			gradient.paintIcon(this, g, 0, 0);
		drawThumb(g, thumbPixelX(), thumbPixelY());
	}

	/** Draws the thumb centred at (x, y). */
	protected abstract void drawThumb(Graphics g, int x, int y);

	/** Marks the area the thumb at (x, y) covers, with fillMarkerRect. */
	protected abstract void drawMarker(int x, int y);

	/** Renders the gradient for a size; null when the rendering was aborted. */
	protected abstract ImageIcon createGradientIcon(int width, int height);

	/**
	 * The RGB value (0xRRGGBB) of a colour given as hue, saturation and luminance, each 0 to 1.
	 */
	public static int hslToRgb(float hue, float saturation, float luminance)
	{
		float q = (luminance < 0.5f) ? luminance * (1 + saturation) : luminance + saturation - luminance * saturation;
		float p = 2 * luminance - q;
		int r = Math.round(255 * hueToComponent(p, q, hue + 1f / 3));
		int g = Math.round(255 * hueToComponent(p, q, hue));
		int b = Math.round(255 * hueToComponent(p, q, hue - 1f / 3));
		return (r << 16) | (g << 8) | b;
	}

	private static float hueToComponent(float p, float q, float t)
	{
		if (t < 0)
			t += 1;
		if (t > 1)
			t -= 1;
		if (t < 1f / 6)
			return p + (q - p) * 6 * t;
		if (t < 0.5f)
			return q;
		if (t < 2f / 3)
			return p + (q - p) * (2f / 3 - t) * 6;
		return p;
	}

	/**
	 * Hue, saturation and luminance (each 0 to 1) of a colour given as red, green and blue (0 to
	 * 255).
	 */
	public static float[] rgbToHsl(int red, int green, int blue)
	{
		float r = red / 255f, g = green / 255f, b = blue / 255f;
		float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
		float luminance = (max + min) / 2;
		float hue = 0, saturation = 0;
		if (max != min)
		{
			float d = max - min;
			saturation = (luminance > 0.5f) ? d / (2 - max - min) : d / (max + min);
			if (max == r)
				hue = (g - b) / d + (g < b ? 6 : 0);
			else if (max == g)
				hue = (b - r) / d + 2;
			else
				hue = (r - g) / d + 4;
			hue /= 6;
		}
		return new float[] {hue, saturation, luminance};
	}
}
