/*
 * Places the 71 children of a board container when its layout is invalidated, scaling pixel
 * rectangles written into each child's name. The scale is the container's inner width divided by
 * 700 and applies to both axes, so children keep their proportions whatever the height. Children
 * are handled by index ranges: some are sized from four numbers, some are made square from a width
 * alone, and the last is stretched over the whole inner area as a background. Children 0, 1, 66
 * and 67 are not moved here.
 */
package qnext.external.services.backgammon.board;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class BoardPiecesLayout implements LayoutManager2, Serializable
{
	private static final long serialVersionUID = 200L;
	int gapX;
	int gapY;
	Hashtable constraints;
	
	public BoardPiecesLayout() 
	{
	}
			
	public BoardPiecesLayout(int gapX, int gapY) 
	{
	}
	public int getGapX() 
	{
			return 0;
	}

	public void setGapX(int gapX) 
	{
	}

	public int getGapY() 
	{
		
		return 0;
	}

	public void setGapY(int gapY) 
	{
		
	}

	public String toString() 
	{
		return null;
	}

	// --------- LayoutManager interface
	public void addLayoutComponent(String s, Component c) {
	}

	public void removeLayoutComponent(Component c) {
	}

	public Dimension preferredLayoutSize(Container target) 
	{
		return null;
	}
	
	public Dimension minimumLayoutSize(Container target) 
	{
		return null;
	}
	
	public void layoutContainer(Container target) 
	{
	}

	// --------- LayoutManager2 interface
	public void addLayoutComponent(Component component, Object constraints) 
	{
		
	}

	public Dimension maximumLayoutSize(Container target) 
	{
		
		return null;		
	}

	public float getLayoutAlignmentX(Container target) 
	{
		
		return 0.0f;
	}
	
	public float getLayoutAlignmentY(Container target) 
	{
		
		return 0.0f;
	}

	/**
	 * Does nothing unless the container holds exactly 71 children, so a partly built board is left
	 * untouched. Names are split on commas, spaces, tabs and semicolons, and a name with too few
	 * tokens or a non-integer token throws out of this method. Example: an inner width of 350
	 * gives a scale of 0.5, so a square child named "100, 40, 73" gets location (50, 20) and size
	 * 36 by 36, since 36.5 is truncated.
	 */
	public void invalidateLayout(Container target) 
	 {
		double design_w = 562.0;
		double design_h = 379.0;
		double max_w = 700.0;
		int offset_x = 0;
		int offset_y = 0;
	
		Insets insets = target.getInsets();
		int ncomponents = target.getComponentCount();
	
		Dimension target_d = target.getSize();
		target_d.width -= (insets.left + insets.right);
		target_d.height -= (insets.top + insets.bottom);

		if (ncomponents != 71)
			return;
		
		// component names hold "x, y, w[, h]" for a board max_w wide; scale them to the target width
		double scale_x = (double) target_d.width;
		// Both factors come out as inner width / 700, so changing only the container height alters
		// nothing but the background.
		double scale_y = (double) target_d.width/ (double) max_w;
		scale_x /= (double) max_w; 
		
		Component com; 
		scale_y = scale_x;
		int x, y, w, h;
		StringTokenizer st;
		String nm;
		int xx, yy, ww, hh;
		
		// Children 2 and 3 take x, y, width and height from their names; a child with no name
		// keeps its current bounds.
		com = target.getComponent(2);
		nm = com.getName();
		if (nm != null)
		{
			st = new StringTokenizer(nm, ", \t;");
		    x = Integer.valueOf(st.nextToken()).intValue();
		    y = Integer.valueOf(st.nextToken()).intValue();	
			w = Integer.valueOf(st.nextToken()).intValue();
		    h = Integer.valueOf(st.nextToken()).intValue();

			xx = (int)((double) x * scale_x);
			yy = (int)((double) y * scale_y);	
			ww = (int)((double) w * scale_x);
			hh = (int)((double) h * scale_y);
			
			com.setLocation(xx, yy);
			com.setSize(ww, hh);
		}
			
		com = target.getComponent(3);
		nm = com.getName();
		if (nm != null)
		{
			st = new StringTokenizer(nm, ", \t;");
		    x = Integer.valueOf(st.nextToken()).intValue();
		    y = Integer.valueOf(st.nextToken()).intValue();	
		    w = Integer.valueOf(st.nextToken()).intValue();
		    h = Integer.valueOf(st.nextToken()).intValue();

			xx = (int)((double) x * scale_x);
			yy = (int)((double) y * scale_y);	
			ww = (int)((double) w * scale_x);
			hh = (int)((double) h * scale_y);
			
			com.setLocation(xx, yy);
			com.setSize(ww, hh);
		}
		
		// Children 4 to 7 read only x, y and a width, and are sized as squares of that scaled
		// width.
		for (int i = 0; i < 4; i += 1)
		{
			com = target.getComponent(i+4);
			nm = com.getName();
			if (nm != null)
			{
				st = new StringTokenizer(nm, ", \t;");
			    x = Integer.valueOf(st.nextToken()).intValue();
			    y = Integer.valueOf(st.nextToken()).intValue();	
			    w = Integer.valueOf(st.nextToken()).intValue();

				xx = (int)((double) x * scale_x);
				yy = (int)((double) y * scale_y);	
				ww = (int)((double) w * scale_x);
				
				com.setLocation(xx, yy);
				com.setSize(ww, ww);
			}
		}
		
		// Children 8 to 37 take full four-number rectangles.
		for (int i = 0; i < 30; i += 1)
		{
			com = target.getComponent(i+8);
			nm = com.getName();
			if (nm != null)
			{
				st = new StringTokenizer(nm, ", \t;");
			    x = Integer.valueOf(st.nextToken()).intValue();
			    y = Integer.valueOf(st.nextToken()).intValue();	
			    w = Integer.valueOf(st.nextToken()).intValue();
			    h = Integer.valueOf(st.nextToken()).intValue();

				xx = (int)((double) x * scale_x);
				yy = (int)((double) y * scale_y);	
				ww = (int)((double) w * scale_x);
				hh = (int)((double) h * scale_y);
				
				com.setLocation(xx, yy);
				com.setSize(ww, hh);
			}
			
		}
		
		// Children 38 to 65 are squares, and each must carry a name here because the name is
		// tokenized without a null check.
		for (int i = 0; i < 28; i += 1)
		{
			com = target.getComponent(i+38);
			nm = com.getName();
			
			st = new StringTokenizer(nm, ", \t;");
		    x = Integer.valueOf(st.nextToken()).intValue();
		    y = Integer.valueOf(st.nextToken()).intValue();	
		    w = Integer.valueOf(st.nextToken()).intValue();

			xx = (int)((double) x * scale_x);
			yy = (int)((double) y * scale_y);	
			ww = (int)((double) w * scale_x);
			
			com.setLocation(xx, yy);
			com.setSize(ww, ww);
			
		}
		
		// Children 68 and 69 are squares as well.
		for (int i = 0; i < 2; i += 1)
		{
			com = target.getComponent(i+68);
			nm = com.getName();
			if (nm != null)
			{
				st = new StringTokenizer(nm, ", \t;");
			    x = Integer.valueOf(st.nextToken()).intValue();
			    y = Integer.valueOf(st.nextToken()).intValue();	
			    w = Integer.valueOf(st.nextToken()).intValue();

				xx = (int)((double) x * scale_x);
				yy = (int)((double) y * scale_y);	
				ww = (int)((double) w * scale_x);
				
				com.setLocation(xx, yy);
				com.setSize(ww, ww);
			}
		}
		
		// bg
		com = target.getComponent(70);
		// The background is placed at the insets with the unscaled inner size.
		com.setLocation(insets.left,insets.top);
		com.setSize(target_d.width, target_d.height);
	}
	
	
	Dimension sizeOf(Container c, boolean minimum) 
	{
		
		return null;
	}
	
	Rectangle boundsOf(Component c, boolean left_to_right) 
	{
		
		return null;
	}
}
