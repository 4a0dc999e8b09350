package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

/**
 * The shape of a window: islands, each a closed outline of segments whose coordinates are bound
 * expressions of the window size (parent.width, parent.height). Segments: 0 move to (x, y);
 * 1 line to (x, y); 2 arc to (x, y), a curve bent towards the control point (x2, y2); 3 circle to
 * (x, y), a half circle clockwise over the line from the current point to (x, y).
 * calculate turns the islands into polygons.
 */
public class SkinRegion
{
	/** islands, as Island */
	private ArrayList islands = new ArrayList();

	public Island createIsland()
	{
		return new Island();
	}

	public void addIsland(Island island)
	{
		islands.add(island);
	}

	/**
	 * Return one polygon per island, as x,y pairs, for a window of the given size
	 */
	public int[][] calculate(int width, int height)
	{
		Dimension size = new Dimension(width, height);
		int[][] result = new int[islands.size()][];
		for (int i = 0; i < islands.size(); i++)
			result[i] = ((Island)islands.get(i)).calculate(size);
		return result;
	}

	/**
	 * One closed outline
	 */
	public class Island
	{
		/** segments, as Segment */
		private ArrayList segments = new ArrayList();

		public Segment createSegment(int type)
		{
			return new Segment(type);
		}

		public void addSegment(Segment segment)
		{
			segments.add(segment);
		}

		int[] calculate(Dimension size)
		{
			Path2D.Double path = new Path2D.Double();
			double cx = 0, cy = 0;
			for (int i = 0; i < segments.size(); i++)
			{
				Segment s = (Segment)segments.get(i);
				double x = s.value(s.x[0], size), y = s.value(s.y[0], size);
				if (i == 0 || s.type == 0)
					path.moveTo(x, y);
				else if (s.type == 2)
					path.quadTo(s.value(s.x[1], size), s.value(s.y[1], size), x, y);
				else if (s.type == 3)
				{
					// half circle over the diameter from the current point to (x, y)
					double mx = (cx + x) / 2, my = (cy + y) / 2;
					double r = Math.hypot(x - cx, y - cy) / 2;
					double start = Math.atan2(cy - my, cx - mx);
					for (int step = 1; step <= 16; step++)
					{
						double a = start + Math.PI * step / 16;
						path.lineTo(mx + r * Math.cos(a), my + r * Math.sin(a));
					}
				}
				else
					path.lineTo(x, y);
				cx = x;
				cy = y;
			}

			ArrayList points = new ArrayList();
			double[] coords = new double[6];
			for (PathIterator it = new FlatteningPathIterator(path.getPathIterator(null), 1.0); !it.isDone(); it.next())
			{
				if (it.currentSegment(coords) != PathIterator.SEG_CLOSE)
				{
					points.add(Integer.valueOf((int)Math.round(coords[0])));
					points.add(Integer.valueOf((int)Math.round(coords[1])));
				}
			}
			int[] polygon = new int[points.size()];
			for (int i = 0; i < polygon.length; i++)
				polygon[i] = ((Integer)points.get(i)).intValue();
			return polygon;
		}
	}

	/**
	 * One step of an outline; index 0 holds the point, index 1 the control point of an arc
	 */
	public class Segment
	{
		private int type;

		private String[] x = {"0", "0"};

		private String[] y = {"0", "0"};

		Segment(int type)
		{
			this.type = type;
		}

		public void setX(int index, String expression)
		{
			x[index] = expression;
		}

		public void setY(int index, String expression)
		{
			y[index] = expression;
		}

		double value(String expression, Dimension size)
		{
			return ComponentBounds.evaluate(expression.trim(), null, null, size);
		}
	}
}
