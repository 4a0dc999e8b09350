package qnext.external.services.common.gui.selection;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Feeds a hover handler: the mouse over the components it is attached to (the view and its
 * viewport, in the view's coordinates) and their property changes.
 */
public class ViewportPropertyListener extends MouseInputAdapter implements PropertyChangeListener
{
	private final ViewportHoverHandler handler;

	private JComponent view;

	public ViewportPropertyListener(ViewportHoverHandler handler)
	{
		this.handler = handler;
	}

	/** The first component attached is the view; the points of the others are mapped onto it. */
	public void attachTo(Component c)
	{
		if (null == view && c instanceof JComponent)
		{
			view = (JComponent) c;
		}
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
	}

	public void propertyChange(PropertyChangeEvent event)
	{
		handler.reset(view);
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		handler.move(view, SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), view));
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		handler.move(view, SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), view));
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		// moving from the viewport onto the view leaves neither
		if (false == view.contains(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), view)))
		{
			handler.exit(view);
		}
	}
}
