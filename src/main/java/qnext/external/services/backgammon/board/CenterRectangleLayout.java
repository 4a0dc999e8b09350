/*
 * Centres a single child inside its container at the board's fixed aspect ratio, filling one
 * dimension and leaving equal margins on the other. All of the work happens in invalidateLayout,
 * which also renames the child "M" on each pass.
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

public class CenterRectangleLayout implements LayoutManager2, Serializable
{
	private static final long serialVersionUID = 200L;
	int gapX;
	int gapY;
	Hashtable constraints;
	
	public CenterRectangleLayout() 
	{
		
	}
			
	public CenterRectangleLayout(int gapX, int gapY) 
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
	 * Does nothing unless exactly one child is present. If the inner area is narrower than the
	 * board ratio, the width is filled and the spare height is split above and below; otherwise
	 * the height is filled. Example: an 800 by 400 area has ratio 2.0, so h is 400, w is 527 and
	 * the left margin is 136. A 600 by 600 area gives w 600, h 455 and a top margin of 72. Integer
	 * division sends any odd leftover pixel to the bottom or right.
	 */
	public void invalidateLayout(Container target) 
	{
	
		int offset_x = 0;
		int offset_y = 0;

		Insets insets = target.getInsets();
		int ncomponents = target.getComponentCount();
	
	if (ncomponents != 1)
			return;
		
		Dimension target_d = target.getSize();
		target_d.width -= (insets.left + insets.right);
		target_d.height -= (insets.top + insets.bottom);

		// width / height of the 700 x 531 board
		double aspect = 1.3182674199623352;
		
		int w, h;

		if (aspect > (double)target_d.width/(double)target_d.height)
		{
			w = target_d.width;
			h = (int)((double)w / aspect);
			offset_y = (target_d.height - h) / 2;
		}
		else
		{
			h = target_d.height;
			w = (int)((double)h * aspect);
			offset_x = (target_d.width - w) / 2;
		}
		Component com = target.getComponent(0);
			
		com.setLocation(offset_x + insets.left, offset_y + insets.top);
		com.setSize(w, h);
		com.setName("M");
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
