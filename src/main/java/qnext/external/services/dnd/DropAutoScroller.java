/*
 * Scrolls a Scrollable Swing component while a drag hovers in a band along its edges. dragEnter
 * asks the component's TransferHandler whether it can import the dragged flavors; if it can, it
 * records the pointer, computes the visible and inner rectangles and starts a reused Swing timer.
 * dragOver runs the timer while the pointer stays near its last position and stops it when the
 * pointer moves further. Each tick recomputes the bounds and scrolls one unit toward the edges the
 * pointer is in. dragExit and drop stop the timer and clear the component and position.
 */
package qnext.external.services.dnd;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.plaf.UIResource;

public class DropAutoScroller implements AutoScrollable, DropTargetListener, UIResource, ActionListener
{
	protected DropAutoScroller()
	{
	}
	
	// called on dragEnter when the component can import the dragged data
	protected void dragStarted(JComponent c)
	{
		
	}

	protected void dragExited(JComponent c)
	{
		
	}
	
	protected void dropped(JComponent c)
	{
		
	}
	
	protected void dragMoved(JComponent c, Point p)
	{
		
	}
	
	/**
	 * Width in pixels of the scroll band inside each edge of the visible area.
	 */
	private static final int MARGIN = 10;
		
	private Timer timer;
	private Point lappos;
	private Rectangle visibleRect = new Rectangle();
	private Rectangle innerRect = new Rectangle();
	/**
	 * Largest per-axis move between dragOver events that keeps the timer running; startTimer may
	 * replace it with the desktop setting.
	 */
	private int hysteresis = 10;
	/**
	 * Result of canImport at dragEnter; the later drag events do nothing but reject or stop the
	 * timer when it is false.
	 */
	private boolean isDrop;
	private JComponent component;
	/**
	 * Last dragOver location; stopTimer does not clear it, so getDropPoint still returns it after
	 * a drop.
	 */
	protected Point dropPoint;

	/**
	 * Called to update the component's bounds and recompute the
	 * autoscroll insets.
	 */
	void updateBounds(JComponent c) {
		Rectangle v = c.getVisibleRect();
		visibleRect.setBounds(v.x, v.y, v.width, v.height);

		// autoscroll margins only when width or height of component >= 20
		Insets margin = new Insets(0,0,0,0);
 
		// Non-Scrollable components keep zero margins, so innerRect equals visibleRect and
		// actionPerformed never scrolls them.
		if (c instanceof Scrollable)
		{
			final int pixelsMargin = 20;
			if(v.width >= pixelsMargin)
			{
				margin.right = MARGIN;
				margin.left = MARGIN;
			}
			if(v.height >= pixelsMargin)
			{
				margin.bottom = MARGIN;
				margin.top = MARGIN;
			}	
		} 
 
		// Example: a visible area at 0,0 sized 15 by 100 gets only top and bottom margins, giving
		// an inner area at 0,10 sized 15 by 80.
		innerRect.setBounds(v.x + margin.left,
				v.y + margin.top,
				v.width - (margin.left + margin.right),
				v.height - (margin.top + margin.bottom));
	}
	
	void autoscroll(JComponent c, Point p)
	{
		if(c instanceof Scrollable)
		{
			Scrollable scrollable = (Scrollable)c;
			
			if(p.y < innerRect.y) // above the inner area
			{
				int dy = scrollable.getScrollableUnitIncrement(visibleRect, SwingConstants.VERTICAL, -1);
				// Asks to show the unit-high strip just above the view. Example: visibleRect.y 200
				// and dy 16 request y 184 with height 16, moving the view up 16 pixels.
				c.scrollRectToVisible(new Rectangle(innerRect.x, visibleRect.y - dy, innerRect.width, dy));
			}
			else if(p.y > innerRect.y + innerRect.height) // below
			{
				int dy = scrollable.getScrollableUnitIncrement(visibleRect, SwingConstants.VERTICAL, 1); 
				c.scrollRectToVisible(new Rectangle(innerRect.x, visibleRect.y + visibleRect.height, innerRect.width, dy));
			}
			
			// Horizontal scrolling is tested separately from vertical, so a pointer in a corner
			// scrolls both ways.
			if(p.x < innerRect.x)
			{
				int dx = scrollable.getScrollableUnitIncrement(visibleRect, SwingConstants.HORIZONTAL, -1);
				c.scrollRectToVisible(new Rectangle(visibleRect.x - dx, innerRect.y, dx, innerRect.height));
			}
			else if(p.x > innerRect.x + innerRect.width)
			{
				int dx = scrollable.getScrollableUnitIncrement(visibleRect, SwingConstants.HORIZONTAL, 1);
				c.scrollRectToVisible(new Rectangle(visibleRect.x + visibleRect.width, innerRect.y, dx, innerRect.height));
			}
		}
	}
	
	private void startTimer()
	{
		// The timer is created once and reused for later drags, since stopTimer only stops it.
		// Each 100 ms default stays if its desktop property is unset or reading it throws.
		if (timer == null)
		{
			Toolkit t = Toolkit.getDefaultToolkit();
			Integer initialDelay = new Integer(100);
			Integer interval = new Integer(100);
			try
			{
			    Integer value = (Integer)t.getDesktopProperty("DnD.Autoscroll.initialDelay");
			    if (value != null) initialDelay = value;
			}
			catch (Exception e)
			{
			}
			try
			{
			    Integer value = (Integer)t.getDesktopProperty("DnD.Autoscroll.interval");
			    if (value != null) interval = value;
			}
			catch (Exception e)
			{
			}
			
			this.timer = new Timer(interval.intValue(), this);
			this.timer.setCoalesce(true);
			this.timer.setInitialDelay(initialDelay.intValue());
			try
			{
			    // If the property is unset, the null unboxing throws and is caught, leaving
			    // hysteresis at its previous value.
			    this.hysteresis = ((Integer)t.getDesktopProperty("DnD.Autoscroll.cursorHysteresis")).intValue();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	static JComponent componentOf(DropTargetEvent event)
	{
		DropTargetContext dtc = event.getDropTargetContext();
		// The drop target's component must be a JComponent, or this cast throws.
		return (JComponent) dtc.getComponent();
	}
	
	public synchronized void actionPerformed(ActionEvent event)
	{
		updateBounds(component);
		// Scrolls only while the last position lies in the edge band: inside the visible area but
		// outside the inner area.
		if(visibleRect.contains(lappos) && ! innerRect.contains(lappos)) autoscroll(component, lappos);
	}

	// OPERATIONS FROM INTERFACE 'java.awt.dnd.DropTargetListener'

	    /**
	     * Called by the DropTarget on dragEnter.
	     */

	    public void dragEnter(DropTargetDragEvent event) {
		component = componentOf(event);
		// The component needs a TransferHandler here, since no null check is made.
		isDrop = component.getTransferHandler().canImport(component,
				     event.getCurrentDataFlavors());
		if (isDrop) {
		    dragStarted(component);
		    lappos = event.getLocation();
		    updateBounds(component);
		    startTimer();
		} else {
		    event.rejectDrag();
		}
	    }


	    /**
	     * Called by the DropTarget on dragOver.
	     */
	    public void dragOver(DropTargetDragEvent event) {
		if (isDrop) {
		    Point p = event.getLocation();
		    dropPoint = p;
		    dragMoved(component, dropPoint);
		    synchronized(this) {
			// Example with hysteresis 10 and last position 100,100: a move to 105,108 starts the
			// timer, while a move to 115,100 stops it.
			if ((Math.abs(p.x - lappos.x) > hysteresis) ||
			    (Math.abs(p.y - lappos.y) > hysteresis)) {
				if (timer.isRunning()) timer.stop();
			} else {
				if (!timer.isRunning()) timer.start();
			}
			// The position is updated on every event, so each check compares against the previous
			// dragOver, not against the dragEnter point.
			lappos = p;
		    }
		} else {
		    event.rejectDrag();
		}
	    }


	    /**
	     * Called by the DropTarget on dragExit.
	     */
	    public void dragExit(DropTargetEvent event) {
		if (isDrop) {
			dragExited(component);
		}
		stopTimer();
	    }


	    /**
	     * Called by the DropTarget on drop.
	     */
	    public void drop(DropTargetDropEvent event) {
		if (isDrop) {
			dropped(component);
		} 
		stopTimer();
	    }


	// required but we don't do anything here
		public void dropActionChanged(DropTargetDragEvent event) { } 

		public Point getDropPoint()
		{
			return dropPoint;
		}

	    private void stopTimer() {
		if (timer != null) {
			timer.stop();
		}
		// dragEnter sets both fields again at the start of the next drag.
		this.component = null;
		this.lappos = null;
	    }
}
