package qnext.external.services.common.gui.selection;

import java.awt.Point;

import javax.swing.JComponent;

/**
 * Follows the mouse over a view: tracking starts when the mouse enters it, each move is a tracked
 * point, a change of the view or its viewport (scrolling, new contents) resets what was tracked,
 * and leaving the view stops tracking.
 */
public abstract class ViewportHoverHandler
{
	private Point startPoint;

	protected abstract void startTracking(JComponent c);

	protected abstract void resetTracking(JComponent c);

	protected abstract void stopTracking(JComponent c);

	protected abstract void trackPoint(JComponent c, Point p);

	/** Where the mouse entered the view, or null while it is outside. */
	public Point getStartPoint()
	{
		return startPoint;
	}

	void enter(JComponent c, Point p)
	{
		startPoint = p;
		startTracking(c);
		trackPoint(c, p);
	}

	void move(JComponent c, Point p)
	{
		if (null == startPoint)
		{
			enter(c, p);
			return;
		}
		trackPoint(c, p);
	}

	void reset(JComponent c)
	{
		if (null != startPoint)
		{
			resetTracking(c);
		}
	}

	void exit(JComponent c)
	{
		if (null != startPoint)
		{
			startPoint = null;
			stopTracking(c);
		}
	}
}
