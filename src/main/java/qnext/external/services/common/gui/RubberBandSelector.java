package qnext.external.services.common.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * A rubber band selection on a component: a drag with the left button that starts over empty
 * space draws a rectangle, and the provider selects what the rectangle covers as it changes.
 */
public class RubberBandSelector extends MouseInputAdapter
{
	private final SelectorProvider provider;

	private Point origin;

	private Rectangle bounds;

	public RubberBandSelector(SelectorProvider provider)
	{
		this.provider = provider;
	}

	public void install(JComponent c)
	{
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
	}

	public void uninstall(JComponent c)
	{
		c.removeMouseListener(this);
		c.removeMouseMotionListener(this);
		if (isActive())
		{
			provider.endSelection(null, false);
			origin = null;
			bounds = null;
		}
	}

	public boolean isActive()
	{
		return null != origin;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if (false == SwingUtilities.isLeftMouseButton(e) || e.isPopupTrigger() || false == provider.isEmptyAt(e.getPoint()))
		{
			return;
		}
		origin = e.getPoint();
		bounds = new Rectangle(origin);
		provider.startSelection(e);
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if (false == isActive())
		{
			return;
		}
		Point p = e.getPoint();
		Rectangle old = bounds;
		bounds = new Rectangle(Math.min(origin.x, p.x), Math.min(origin.y, p.y), Math.abs(p.x - origin.x), Math.abs(p.y - origin.y));
		provider.updateSelectionInRect(e, e.getComponent(), bounds);
		e.getComponent().repaint(old.union(bounds).x, old.union(bounds).y, old.union(bounds).width + 1, old.union(bounds).height + 1);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (false == isActive())
		{
			return;
		}
		origin = null;
		provider.endSelection(e, true);
		bounds = null;
		e.getComponent().repaint();
		// the band's release is not a click of the component's own handlers
		e.consume();
	}

	/** Draws the band over the component while a selection is made. */
	public void paint(Graphics g, JComponent c)
	{
		Rectangle band = bounds;
		if (false == isActive() || null == band)
		{
			return;
		}
		Color color = c.getForeground();
		g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 48));
		g.fillRect(band.x, band.y, band.width, band.height);
		g.setColor(color);
		g.drawRect(band.x, band.y, band.width, band.height);
	}
}
