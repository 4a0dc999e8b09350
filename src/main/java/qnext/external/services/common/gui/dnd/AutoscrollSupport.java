/*
 * Scrolls the component under a drag whenever the cursor rests near the edges of its visible area.
 * dragEnter takes the component from the event's drop target context and asks its transfer handler
 * whether the offered flavors can be imported. If they can, it records the location, computes the
 * regions and creates the timer. dragOver runs the timer while successive cursor positions stay
 * within the hysteresis and stops it on larger jumps. Each timer tick scrolls by one unit when the
 * last location lies in the visible area but outside the inner autoscroll rectangle. dragExit and
 * drop stop the timer and forget the component, and subclasses react through the empty on* hooks.
 */
package qnext.external.services.common.gui.dnd;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.Timer;
import javax.swing.plaf.UIResource;

/**
 * Provides autoscrolling services to Swing components during drag and drop.
 * The hosting JComponent is obtained from the DropTarget of the events.
 */
public class AutoscrollSupport implements PointSource, DropTargetListener,
		UIResource, ActionListener {
	/**
	 * Latest drag location, set on each accepted dragOver and returned by getLastPoint; unlike
	 * lastLocation it is not cleared when the drag ends.
	 */
	protected Point lastPoint;
	/**
	 * Width in pixels of the edge band that triggers scrolling; also the default hysteresis.
	 */
	private static final int MARGIN = 10;

	/**
	 * Created lazily by the first accepted dragEnter and reused for later drags; only dragOver
	 * starts it.
	 */
	private Timer timer;
	/**
	 * Previous drag point, compared with each new point for hysteresis and read by timer ticks;
	 * null between drags.
	 */
	private Point lastLocation;
	/**
	 * This instance and autoscrollRegion are reused and overwritten by updateRegions rather than
	 * reallocated.
	 */
	private Rectangle visibleRect = new Rectangle();
	private Rectangle autoscrollRegion = new Rectangle();
	/**
	 * Largest per-axis movement between two dragOver events that still counts as resting; the
	 * desktop property can replace it.
	 */
	private int cursorHysteresis = MARGIN;
	/**
	 * Result of canImport at dragEnter; every later callback of the same drag checks it.
	 */
	private boolean accepted;
	private JComponent component;

	protected AutoscrollSupport() {
	}

	protected void onEnter(JComponent c) {
	}

	protected void onExit(JComponent c) {
	}

	protected void onDrop(JComponent c) {
	}

	protected void onDragOver(JComponent c, Point p) {
	}

	/**
	 * Shrinks the visible rectangle by MARGIN on each side of a Scrollable; e.g. visible
	 * (0,0,200,15) gives left and right 10 but top and bottom 0, so the region is (10,0,180,15).
	 * For other components the region equals the visible rectangle, so no point can lie between
	 * them.
	 */
	void updateRegions(JComponent c) {
		Rectangle vis = c.getVisibleRect();

		visibleRect.setBounds(vis.x, vis.y, vis.width, vis.height);

		Insets insets = new Insets(0, 0, 0, 0);

		if (c instanceof Scrollable) {
			// An axis shorter than 20 pixels gets no margin, so it never triggers scrolling along
			// that axis.
			final int minSize = 20;

			if (vis.width >= minSize) {
				insets.right = MARGIN;
				insets.left = MARGIN;
			}

			if (vis.height >= minSize) {
				insets.bottom = MARGIN;
				insets.top = MARGIN;
			}
		}

		autoscrollRegion.setBounds(vis.x + insets.left, vis.y + insets.top,
				vis.width - (insets.left + insets.right), vis.height
						- (insets.top + insets.bottom));
	}

	/**
	 * Handles the vertical and horizontal axes independently, so a cursor in a corner scrolls both
	 * ways in one tick. Orientation 1 is vertical and 0 is horizontal; the unit increment comes
	 * from the Scrollable, and a strip of that size just beyond the visible edge is handed to
	 * scrollRectToVisible.
	 */
	void autoscroll(JComponent c, Point p) {
		if (c instanceof Scrollable) {
			Scrollable scr = (Scrollable) c;

			if (p.y < autoscrollRegion.y) { // upward scroll
				final int unit = scr.getScrollableUnitIncrement(visibleRect, 1,
						-1);
				// Strip of height unit lying directly above the current visible top.
				c.scrollRectToVisible(new Rectangle(autoscrollRegion.x, visibleRect.y - unit,
						autoscrollRegion.width, unit));
			} else if ((p.y > (autoscrollRegion.y + autoscrollRegion.height))) { // downward
																					// scroll
				final int unit = scr.getScrollableUnitIncrement(visibleRect, 1,
						1);
				// Strip of height unit starting at the visible bottom edge.
				c.scrollRectToVisible(new Rectangle(autoscrollRegion.x, visibleRect.y
						+ visibleRect.height, autoscrollRegion.width, unit));
			}

			if (p.x < autoscrollRegion.x) { // left scroll
				final int unit = scr.getScrollableUnitIncrement(visibleRect, 0,
						-1);
				c.scrollRectToVisible(new Rectangle(visibleRect.x - unit, autoscrollRegion.y,
						unit, autoscrollRegion.height));
			} else if (p.x > (autoscrollRegion.x + autoscrollRegion.width)) { // right
																				// scroll
				final int unit = scr.getScrollableUnitIncrement(visibleRect, 0,
						1);
				c.scrollRectToVisible(new Rectangle(visibleRect.x + visibleRect.width, autoscrollRegion.y,
						unit, autoscrollRegion.height));
			}
		}
	}

	/**
	 * Defaults are 100 ms for the initial delay and the interval; each desktop property replaces
	 * its default only when it is a non-null Integer, and any exception while reading it keeps the
	 * default.
	 */
	private void startTimer() {
		if (timer == null) {
			Toolkit tk = Toolkit.getDefaultToolkit();

			Integer initial = new Integer(100);
			Integer interval = new Integer(100);

			try {
				Integer value = (Integer) tk
						.getDesktopProperty("DnD.Autoscroll.initialDelay");
				if (value != null) {
					initial = value;
				}
			} catch (Exception e) {
			}

			try {
				Integer value = (Integer) tk
						.getDesktopProperty("DnD.Autoscroll.interval");
				if (value != null) {
					interval = value;
				}
			} catch (Exception e) {
			}

			timer = new Timer(interval.intValue(), this);
			// Coalescing merges ticks queued while the event thread is busy, so a slow scroll does
			// not trigger a burst afterwards.
			timer.setCoalesce(true);
			timer.setInitialDelay(initial.intValue());

			// A missing property makes intValue throw, which is caught, leaving the current
			// hysteresis value.
			try {
				cursorHysteresis = ((Integer) tk
						.getDesktopProperty("DnD.Autoscroll.cursorHysteresis")).intValue();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The drop target's component must be a JComponent, otherwise the cast throws
	 * ClassCastException.
	 */
	static JComponent getTargetComponent(DropTargetEvent dtde) {
		return (JComponent) dtde.getDropTargetContext().getComponent();
	}

	/**
	 * Synchronized with the block in dragOver so a tick never sees lastLocation change half way
	 * through.
	 */
	public synchronized void actionPerformed(ActionEvent ev) {
		updateRegions(component);

		if (visibleRect.contains(lastLocation)
				&& !autoscrollRegion.contains(lastLocation))
			autoscroll(component, lastLocation);
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		component = getTargetComponent(dtde);

		// The assignment stores the result even when it is false; the component must have a
		// transfer handler.
		if (accepted = component.getTransferHandler().canImport(component, dtde.getCurrentDataFlavors())) {
			// need to react to enter
			onEnter(component);

			lastLocation = dtde.getLocation();
			updateRegions(component);
			startTimer();
		} else
			dtde.rejectDrag();
	}

	public void dragOver(DropTargetDragEvent dtde) {
		if (accepted) {
			Point p = dtde.getLocation();

			// need to know current place
			lastPoint = p;

			onDragOver(component, p);

			synchronized (this) {
				// E.g. hysteresis 10, last (50,50): a move to (65,52) stops the timer since 15 >
				// 10, while a move to (55,52) starts it, so scrolling happens only while the
				// cursor is nearly still.
				if ((Math.abs(p.x - lastLocation.x) > cursorHysteresis)
						|| (Math.abs(p.y - lastLocation.y) > cursorHysteresis)) {
					if (timer.isRunning())
						timer.stop();
				} else if (!timer.isRunning())
					timer.start();

				// Updated on every event, so hysteresis compares consecutive events, not the start
				// point.
				lastLocation = p;
			}
		} else
			dtde.rejectDrag();
	}

	public void dragExit(DropTargetEvent dte) {
		if (accepted) {
			// need to react to exit
			onExit(component);
		}

		// Runs even for rejected drags; stopTimer tolerates a timer that was never created.
		stopTimer();
	}

	public void drop(DropTargetDropEvent dtde) {
		if (accepted) {
			// need to do the drop
			onDrop(component);
		}

		stopTimer();
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public Point getLastPoint() {
		return lastPoint;
	}

	private void stopTimer() {
		if (timer != null)
			timer.stop();

		component = null;
		lastLocation = null;
	}
}
