package qnext.external.services.sphoto.viewer.gui.canvas;

import java.awt.geom.Point2D;
import java.util.LinkedList;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.sphoto.common.gui.DoubleRect;
import qnext.external.services.sphoto.common.gui.RectangleSelection;

/**
 * Rectangular selection that keeps a history of the points it was moved to,
 * with support for scaling the rectangle to an aspect ratio.
 */
class PanFling
extends RectangleSelection
{
/** Scaling upper limit */
private final double MAX_SCALE = 10000;

/**
 * Null with the no-arg constructor; points are then not recorded and flingTowards cannot be used.
 */
private PanFling.PointHistory history;

public PanFling ()
{
super ();
}

/**
 * @param capacity number of past points to keep
 */
public PanFling (int capacity)
{
this ();
// Capacity must be at least 1, since addPoint reuses the last list entry.
history = new PointHistory (capacity);
}

public void moveTo (int x, int y)
{
if (null != history)
	{
	history.addPoint (x, y);
	}
super.setOrigin (x, y);
}

@Override
public void setCorner (double x, double y)
{
if (null != history)
	{
	history.addPoint (x, y);
	}
super.setCorner (x, y);
}

/**
 * Sets the corner and stretches the rectangle to the given width/height ratio.
 * @param scale width/height ratio;  applied only within (0.0001, 10000)
 */
public void fling (double x, double y, double scale)
{
synchronized (rectangle)
	{
	setCorner (x, y);

	// Outside (0.0001, 10000) only the corner is set.
	if ((0.0001 < scale) && (MAX_SCALE > scale))
		{
		double deltaX = rectangle.getDeltaX ();
		double deltaY = rectangle.getDeltaY ();

		double smallerDimVal = Math.abs (deltaX);
		double imaginaryScaledY = Math.abs (deltaY)* scale;
		// The larger side wins: dx 300, dy 100 and scale 2 give 200 < 300, so the height becomes
		// 150. Zero deltas take the negative sign.
		if (imaginaryScaledY < smallerDimVal)
			{
			// width dominates: derive the height
			smallerDimVal = smallerDimVal / scale;

			if (0 < deltaY)
				{ deltaY = smallerDimVal; }
			else
				{ deltaY = -smallerDimVal; }

			rectangle.setHeight (deltaY);
			}
			else
			{
			// height dominates: derive the width
			double widthRequest = imaginaryScaledY;

			if (0 < deltaX)
				{ deltaX = widthRequest; }
			else
				{ deltaX = -widthRequest; }

			rectangle.setWidth (deltaX);
			}
	// Moves the corner to the adjusted extent; this records a second history point per fling.
	setCorner (rectangle.getX2 (), rectangle.getY2 ());
		}
	}
}

/**
 * Same as {@link #fling}, then limits the rectangle's extent to the given limits.
 */
public void flingWithinLimits (double x, double y, double scale, DoubleRect movellike)
{
synchronized (rectangle)
	{
	fling (x, y, scale);

	if ((0.0001 < scale) && (MAX_SCALE > scale))
		{
		double dRgtPos = movellike.getX1 ();
		double dBtmThickness = movellike.getY1 ();
		double dLfPos = movellike.getX2 ();
		double dTopThickness = movellike.getY2 ();

		double deltaX = rectangle.getDeltaX ();
		double deltaY = rectangle.getDeltaY ();
		
		// limit the width
		double modifierDimWidth;
			// Positive width is capped by the limit's X2 and negative width compared against X1; a
			// height cap below then rescales the width.
			if (deltaX > dLfPos)
			{ modifierDimWidth = dLfPos; }
			else if (deltaX < dRgtPos)
			{ modifierDimWidth = -dRgtPos; }
			else
			{ modifierDimWidth = Math.abs (deltaX); }

		double scaledHeight = modifierDimWidth / scale;

			// limit the height, adjusting the width to match
			double modifierDimHgt;
				if ((0 < deltaY) && (scaledHeight > dTopThickness))
				{
				modifierDimHgt = dTopThickness;
				modifierDimWidth = modifierDimHgt * scale;
				}
				else if ((0 > deltaY) && (-scaledHeight < dBtmThickness))
				{
				modifierDimHgt = -dBtmThickness;
				modifierDimWidth = modifierDimHgt * scale;
				}
				else
				{ modifierDimHgt = Math.abs (scaledHeight); }

		if (0 < deltaX)
			{ deltaX = modifierDimWidth; }
			else
			{ deltaX = -modifierDimWidth; }
  
		if (0 < deltaY)
			{ deltaY = modifierDimHgt; }
			else
			{ deltaY = -modifierDimHgt; }

		rectangle.setWidth (deltaX);
		rectangle.setHeight (deltaY);
		}
	}
}

/**
 * Projects the point onto the rectangle's current direction from the last
 * recorded point, then calls {@link #flingWithinLimits}.
 * @param movellike rectangle to limit the rectangle within during scaling
 */
public void flingTowards (int newX, int dy, double scale, DoubleRect movellike)
{
synchronized (rectangle)
	{
	// direction vector
	double xDir = rectangle.getDeltaX ();
	double yDir = rectangle.getDeltaY ();

	double proportion = xDir * xDir + yDir * yDir;
	// A zero-size rectangle has no direction, so the point is used as given.
	if (0 < proportion)
		{
		// reference endpoint
		Point2D.Double past = history.getPoint (0);

			// Projection onto the rectangle's direction through the newest recorded point; past
			// (0,0), direction (4,3) and point (8,0) give 32/25 = 1.28 and (5.12, 3.84).
			double orientation = ((newX - past.x)* xDir) + ((dy - past.y)* yDir);
			orientation = orientation / proportion;	
			xDir = orientation * xDir;
			yDir = orientation * yDir;

double newX2 = xDir + past.x;
double newY2 = yDir + past.y;

		flingWithinLimits (newX2, newY2, scale, movellike);
	}
	else
	{
	flingWithinLimits (newX, dy, scale, movellike);
	}
	}
}

@Override
public void destroy ()
{
Disposer.dispose (history);
history = null;
super.destroy ();
}

protected class PointHistory
	implements Disposable
{
private LinkedList points = new LinkedList ();

/**
 * @param capacity number of points to keep
 */
public PointHistory (int capacity)
{
for (int stage = 0; stage < capacity; stage ++)
	{
	// Prefilled so the list size stays fixed at capacity.
	points.addFirst (new Point2D.Double ());
	}
}

/**
 * Inserts a point into the history, reusing the oldest entry.
 */
public void addPoint (double x, double y)
{
	// The oldest point object is overwritten and moved to the front, so a point from getPoint
	// changes once capacity more points are added.
	Point2D.Double nextPoint = (Point2D.Double) points.getLast ();
	nextPoint.x = x;
	nextPoint.y = y;
	points.addFirst (nextPoint);
	points.removeLast ();
}

/**
 * @param ageInHistory 0 for the newest point
 */
public Point2D.Double getPoint (int ageInHistory)
{
return ((Point2D.Double) points.get (ageInHistory));
}

public void destroy ()
{
points.clear ();
points = null;
}

}

}
