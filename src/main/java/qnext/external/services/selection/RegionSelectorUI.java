/*
 * Lets the user drag out a rectangle over the components it is attached to, and reports that
 * rectangle to a SelectionHandler. MouseHandler remembers a press that isStartAllowed accepts.
 * Once a drag moves more than five pixels from that press, beginSelection fixes the start point,
 * and updateSelection then recomputes the rectangle on every drag, notifies the handler and
 * repaints. A release or another accepted press ends the selection as completed, and Escape ends
 * it as aborted. While a selection is active, paint draws the rectangle in XOR mode on each
 * attached component, and repaintSelection refreshes both the current area and the last painted
 * area.
 */
package qnext.external.services.selection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

public class RegionSelectorUI extends ComponentUI {
	/**
	 * Every component passed to attachTo; each one is repainted whenever the selection changes.
	 */
	private Collection components;
	/**
	 * Selection bounds in sourceComponent coordinates, mutated in place by updateSelection, which
	 * keeps width and height non-negative.
	 */
	private Rectangle selectionRect;
	/**
	 * Copy of the rectangle that paint last drew, so repaintSelection can also refresh the area a
	 * shrinking or moving selection leaves behind.
	 */
	private Rectangle previousRect;
	private boolean selecting;
	private Point startPoint;
	/**
	 * Component whose coordinates the selection uses; it is taken from the drag event that starts
	 * the selection and is replaced by the view when that event came from a JViewport.
	 */
	private Component sourceComponent;
	private MouseInputListener mouseListener;
	private KeyListener keyListener;
	/**
	 * Set by Escape during a selection and cleared by the next mouse release, which it also
	 * consumes.
	 */
	private boolean cancelled;
	private SelectionHandler handler;
	/**
	 * Dash pattern of one pixel on and one pixel off for the selection outline.
	 */
	private static final Stroke dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
			0.0f, new float[] { 1.0f }, 0.0f);

	public RegionSelectorUI(final SelectionHandler handler) {
		super();
		this.handler = handler;
		components = new LinkedList();
		selecting = false;
		selectionRect = new Rectangle();
		previousRect = new Rectangle();
		mouseListener = createMouseListener();
		keyListener = new EscapeKeyListener();
	}

	@Override
	public void installUI(JComponent component) {
		attachTo(component);
	}

	@Override
	public void uninstallUI(JComponent component) {
		detachFrom(component);
	}

	public void attachTo(final JComponent component) {
		components.add(component);
		addListeners(component);
	}

	public void detachFrom(final JComponent component) {
		components.remove(component);
		removeListeners(component);
	}

	protected void addListeners(final JComponent component) {
		component.addMouseListener(mouseListener);
		component.addMouseMotionListener(mouseListener);
		component.addKeyListener(keyListener);
	}

	protected void removeListeners(final JComponent component) {
		component.removeMouseListener(mouseListener);
		component.removeMouseMotionListener(mouseListener);
		component.removeKeyListener(keyListener);
	}

	protected MouseInputListener createMouseListener() {
		return new MouseHandler();
	}

	@Override
	public void paint(Graphics graphics, JComponent component) {
		super.paint(graphics, component);

		if (true == selecting) {
			Graphics2D g2d = (Graphics2D) graphics;

			Stroke oldStroke = g2d.getStroke();
			Color oldColor = g2d.getColor();

			// Draw selection rectangle
			g2d.setStroke(dashedStroke);
			g2d.setColor(Color.BLACK);
			// XOR mode inverts the pixels under the outline, so it shows against any background.
			g2d.setXORMode(Color.WHITE);

			// selectionRect is in sourceComponent coordinates, so it is converted into this
			// component's space before drawing.
			Point location = SwingUtilities.convertPoint(sourceComponent, selectionRect.getLocation(), component);
			g2d.drawRect(location.x, location.y, selectionRect.width, selectionRect.height);

			previousRect = new Rectangle(selectionRect);

			g2d.setStroke(oldStroke);
			g2d.setColor(oldColor);
		}
	}

	/**
	 * A selection may always start in a viewport; elsewhere the handler
	 * decides whether a selection may start at the location.
	 */
	protected boolean isStartAllowed(Component component, Point location) {
		boolean allowed;
		if (component instanceof JViewport) {
			allowed = true;
		} else {
			// The handler gets a copy, so changing it cannot alter the caller's point.
			allowed = handler.canStartAt(new Point(location));
		}
		return allowed;
	}

	private void repaintSelection() {
		Iterator it = components.iterator();
		while (it.hasNext()) {
			JComponent component = (JComponent) it.next();

			Point location = SwingUtilities.convertPoint(sourceComponent, selectionRect.getLocation(), component);
			// drawRect covers width+1 by height+1 pixels, hence the extra pixel in each repaint
			// area.
			component.repaint(location.x, location.y, (int) selectionRect.getWidth() + 1,
					(int) selectionRect.getHeight() + 1);

			location = SwingUtilities.convertPoint(sourceComponent, previousRect.getLocation(), component);
			component.repaint(location.x, location.y, (int) previousRect.getWidth() + 1,
					(int) previousRect.getHeight() + 1);
		}
	}

	protected void updateSelection(final MouseEvent event) {
		Point point = event.getPoint();

		/*
		 * Convert co-ordinates relative to the viewport into co-ordinates
		 * relative to the source component.
		 */
		Object obj = event.getSource();
		if (obj instanceof JViewport) {
			// Drag events from a viewport arrive in viewport coordinates; beginSelection converted
			// the start point into the view's coordinates, so this point must be converted the
			// same way.
			point = SwingUtilities.convertPoint((JViewport) obj, point, sourceComponent);
		}

		// Determine bounds rectangle
		selectionRect.x = point.x;
		// Width and height are made non-negative by taking the smaller coordinate as the origin;
		// for example, start (10,10) and point (30,5) give x 10, width 20, y 5 and height 5.
		selectionRect.width = startPoint.x - point.x;
		if (selectionRect.width < 0) {
			selectionRect.width = Math.abs(selectionRect.width);
			selectionRect.x = startPoint.x;
		}

		selectionRect.y = point.y;
		selectionRect.height = startPoint.y - point.y;
		if (selectionRect.height < 0) {
			selectionRect.height = Math.abs(selectionRect.height);
			selectionRect.y = startPoint.y;
		}
		// Notify the handler of the new selection rectangle.
		handler.onSelectionChange(event, sourceComponent, selectionRect);
		repaintSelection();
	}

	protected void beginSelection(MouseEvent event) {
		// Guards against starting twice; mouseDragged only begins a selection when selecting is
		// false.
		if (true == selecting) {
			throw new IllegalStateException("Selection window is already started.");
		}

		Point point = event.getPoint();

		// sourceComponent must already be set to the drag's source; a viewport is swapped for its
		// view so the selection lives in the scrolled content's coordinates.
		if (sourceComponent instanceof JViewport) {
			JViewport port = (JViewport) sourceComponent;
			sourceComponent = port.getView();
			startPoint = SwingUtilities.convertPoint(port, point, sourceComponent);
		} else {
			startPoint = point;
		}

		selecting = true;
		handler.onSelectionStart(event);
	}

	/**
	 * 
	 * @param event
	 * @param completed
	 *            Specify whether the selection was successfully completed or
	 *            aborted.
	 */
	protected void endSelection(final MouseEvent event, boolean completed) {
		// Cleared before notifying and repainting, so the repaint no longer draws the outline and
		// isSelecting already reports false to the handler.
		selecting = false;
		handler.onSelectionEnd(event, completed);
		repaintSelection();
	}

	public boolean isSelecting() {
		return selecting;
	}

	protected class EscapeKeyListener implements KeyListener {

		public void keyPressed(KeyEvent event) {
			if (KeyEvent.VK_ESCAPE == event.getKeyCode()) {
				if (true == selecting) {
					// Ends the selection as aborted with a null event, so handlers must accept a
					// null MouseEvent.
					endSelection(null, false);
					cancelled = true;
				}
			}
		}

		public void keyReleased(KeyEvent event) {
		}

		public void keyTyped(KeyEvent event) {
		}

	}

	public class MouseHandler implements MouseInputListener {
		private MouseEvent pressEvent = null;

		public void mouseClicked(MouseEvent event) {
		}

		public void mouseEntered(MouseEvent event) {
		}

		public void mouseExited(MouseEvent event) {
		}

		public void mousePressed(MouseEvent event) {
			// A rejected press is left unconsumed and keeps any earlier pressEvent in place.
			if (false == isStartAllowed((Component) event.getSource(), event.getPoint())) {
				return;
			}
			pressEvent = event;
			event.consume();

			// A press while selecting completes the current selection.
			if (true == selecting) {
				endSelection(event, true);
			}
		}

		public void mouseReleased(MouseEvent event) {
			/*
			 * Reset the cancel flag so that a new selection can start after a
			 * cancelled one.
			 */
			if (true == cancelled) {
				cancelled = false;

				// Consume the release that follows a cancelled selection.
				event.consume();
			}

			// No selection procedure will start.
			pressEvent = null;

			// Finish an active selection and consume the event.
			if (true == selecting) {
				endSelection(event, true);
				event.consume();
			}
		}

		public void mouseDragged(MouseEvent event) {
			if (false == selecting) {
				// Only start dragging once a press was accepted.
				if (pressEvent != null) {
					event.consume();

					// Start selection if pressed on drag
					int dx = Math.abs(event.getX() - pressEvent.getX());
					// For example, a press at (20,20) and a drag to (24,27) give dy 7, which
					// starts the selection; a drag to (25,24) gives dx 5 and dy 4, which does not.
					int dy = Math.abs(event.getY() - pressEvent.getY());

					// Start once the drag exceeds five pixels
					if ((dx > 5) || (dy > 5)) {
						// Set before beginSelection, which reads it to detect a viewport.
						sourceComponent = (Component) event.getSource();
						beginSelection(pressEvent);
						updateSelection(event);

						// Cleared so that later drags go straight to the selecting branch.
						pressEvent = null;
					}

				}
			}

			// Drags whilst in selection mode update the selection
			if (true == selecting) {
				updateSelection(event);
			}
		}

		public void mouseMoved(MouseEvent event) {
		}

	}
}
