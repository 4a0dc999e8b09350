package qnext.external.services.sphoto.common.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.PanelUI;

import qnext.external.services.common.gui.RubberBandSelector;
import qnext.external.services.common.gui.SelectorProvider;
import qnext.external.services.common.gui.selection.SelectionControl;
import qnext.external.services.common.gui.selection.SelectionMouseAdapter;
import qnext.external.services.common.gui.selection.ViewportHoverHandler;
import qnext.external.services.common.gui.selection.ViewportPropertyListener;
import qnext.external.services.common.app.context.SkinContext;
import qnext.external.services.lib.ui.input.InputModifiers;
import qnext.external.services.sphoto.sharer.gui.PhotoContextMenu;
import qnext.external.services.sphoto.sharer.gui.album.AlbumSharerPanel;
import qnext.external.services.sphoto.sharer.gui.photobrowse.PhotoBrowseSkin;
import qnext.external.services.sphoto.viewer.gui.ViewerGui;

/**
 * Selection handler.
 * <p>
 * When a thumbnail view w/ multi-selection is instantiated, it registers
 * handlers for mouse and keyevents that deal with necessary modifiers and how
 * to properly interpret them, then decides what to do.
 * <p>
 * This object also sets up and manages a rubber band selector that forwards
 * mouse movements and clicks back to this control.
 * 
 * @see qnext.external.services.common.gui.selection.SelectionControl
 * @see qnext.external.services.common.gui.RubberBandSelector
 */
public class SelectionPanelUI extends PanelUI
		implements SelectorProvider, SelectionControl {

	/**
	 * createKeyListener and createMouseListener can be overridden and run here, before any
	 * subclass constructor body has run.
	 */
	public SelectionPanelUI(ThumbnailGridView owner) {
		this.owner = owner;
		this.view = owner.getSkinContext();
		this.selector = new RubberBandSelector(this);
		this.hitTestHandler = new HitTestSelector();
		this.keyHandler = createKeyListener();
		this.mouseHandler = createMouseListener();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void installUI(JComponent c) {
		this.selector.install(c);

		// Add behavioral listeners, with event handler
		c.addKeyListener(this.keyHandler);
		c.addMouseListener(this.mouseHandler);
		c.addMouseMotionListener(this.mouseHandler);

		// Add hit testing for mouse clicks and moves
		c.addMouseListener(this.hitTestHandler);
		c.addMouseMotionListener(this.hitTestHandler);

		// If the thumbnail panel supports multiple selection, then we want to
		// support temporarily selecting the item under a rollover and removing
		// it once they've hovered to something else.
		// 
		if (true == this.owner.multiSelect) {
			this.hoverTracker = new HoverTracker();
			this.propertyHandler = new ViewportPropertyListener(this.hoverTracker);
			this.propertyHandler.attachTo(this.owner.thumbnailView);
			if (this.owner.thumbnailView
					.getParent() instanceof JViewport) {
				this.propertyHandler
						.attachTo(this.owner.thumbnailView.getParent());
				this.owner.thumbnailView.getParent()
						.addPropertyChangeListener(
								this.propertyHandler);
			}
			c.addPropertyChangeListener(this.propertyHandler);
		}

		super.installUI(c);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void uninstallUI(JComponent c) {
		this.selector.uninstall(c);

		// Remove behavioral listeners
		c.removeKeyListener(this.keyHandler);
		c.removeMouseListener(this.mouseHandler);
		c.removeMouseMotionListener(this.mouseHandler);

		// Remove hit testing for mouse clicks and moves
		c.removeMouseListener(this.hitTestHandler);
		c.removeMouseMotionListener(this.hitTestHandler);

		// If the thumbnail panel supports multiple selection, then we've added
		// the hover property listener (see HoverTracker and installUI).
		if (true == this.owner.multiSelect) {
			if (this.owner.thumbnailView
					.getParent() instanceof JViewport) {
				this.owner.thumbnailView.getParent()
						.removePropertyChangeListener(
								this.propertyHandler);
			}
			c.removePropertyChangeListener(this.propertyHandler);
		}

		super.uninstallUI(c);
	}

	/**
	 * {@inheritDoc}
	 */
	public RubberBandSelector getSelector() {
		return this.selector;
	}

	/**
	 * Return key handler, which handles selections made using the keyboard.
	 * 
	 */
	protected KeyListener createKeyListener() {
		return (new KeyHandler());
	}

	/**
	 * Return mouse listener, which handles selections made using the mouse
	 * 
	 */
	protected MouseInputListener createMouseListener() {
		return (new MouseHandler());
	}

	/**
	 * Move the selection cursor within the thumbnail list
	 * 
	 */
	protected void handleKeyNavigation(KeyEvent event) {
		AbstractThumbnailView target = findKeyTarget(event);
		if (null == target) {
			return;
		}
        
		AbstractThumbnailView focus = this.owner.getFocusedThumbnail();

		// Shift extends a range from the anchor. The anchor is fixed to the focus on the first
		// shifted move and kept for later ones. With Control held, the range is added to the
		// current selection instead of replacing it.
		if (true == event.isShiftDown()) {
			if (null != focus) {
				if (null == this.anchorItem) {
					this.anchorItem = focus;
				}
				if (!event.isControlDown()) {
					this.owner.setEnabledState(false);
				}
                this.owner.selectPair(this.anchorItem, target);
			}
		} else if (true == event.isControlDown()) {
			// Control alone moves the focus without touching the selection, and ends any range.
			this.anchorItem = null;
		} else {
			this.owner.setEnabledState(false);
			this.anchorItem = null;
			target.setSelected(true);
		}
		
		// Focus follows the target in every branch, even when a shifted move had no focus to
		// anchor from.
		this.owner.setFocusedItem(target);
	}

	/**
	 * Find the next thumbnail object in a given direction
	 * 
	 * <p>
	 * Starting with the focused item and walking forward or backward through
	 * the items, it checks each position to see if it is in the relation given
	 * by deltas of -1,0,+1 from the current item. This covers left, right, up
	 * and down motion.
	 * 
	 * <p>
	 * Page up and page down assume only vertical motion. If an item is at the
	 * same X location and the two are separated by a vertical distance that is
	 * greater than the visible height, it counts as being in the requested
	 * direction; otherwise the item is remembered as the pagewise-nearest item,
	 * used if no correctly formed delta position is found.
	 * 
	 * <p>
	 * This method returns null when it can't find any legitimate point of
	 * selection.
	 */
	private AbstractThumbnailView findKeyTarget(KeyEvent kev) {

		int itemCount = this.owner.thumbnailView.getComponentCount();
		if (0 == itemCount) {
			return null;
		}

		// Map the key to a direction.
		//
		int dShift, dDown, dAcross;
		dShift = dDown = dAcross = 0;
		if (KeyEvent.VK_UP == kev.getKeyCode()) {
			dDown = -1;
		} else if (KeyEvent.VK_DOWN == kev.getKeyCode()) {
			dDown = 1;
		} else if (KeyEvent.VK_LEFT == kev.getKeyCode()) {
			dAcross = -1;
		} else if (KeyEvent.VK_RIGHT == kev.getKeyCode()) {
			dAcross = 1;
		} else if (KeyEvent.VK_PAGE_UP == kev.getKeyCode()) {
			dShift = -1;
			dDown = -1;
		} else if (KeyEvent.VK_PAGE_DOWN == kev.getKeyCode()) {
			dShift = 1;
			dDown = 1;
		} else if (KeyEvent.VK_HOME == kev.getKeyCode()) {
			return this.owner.getItem(0);
		} else if (KeyEvent.VK_END == kev.getKeyCode()) {
			return this.owner.getItem(itemCount - 1);
		}

		// Determine forward or backward movement in cursor sequence. then
		// iterate while testing delta to cursor
		//
		boolean isForward = ((0 < dDown) || ((0 == dDown) && (0 < dAcross)));

		// Walk to it
		AbstractThumbnailView result = null;
		AbstractThumbnailView sel = this.owner.getFocusedThumbnail();
		if (null == sel) {
			return null;
		}
		Component selC = sel.getComponent();
		int curX = selC.getX();
		int curY = selC.getY();
		int curI = this.owner.indexOfComponent(selC);
		int qI = 0;
		ThumbnailSize tS = this.owner.getThumbnailSize();
		Dimension vp = this.owner.getScrollPane().getViewport()
				.getExtentSize();
		// The walk starts at the focused item itself. For arrow and page keys one delta is
		// nonzero, so that item never matches. The walk stops at the first match or at either end
		// of the list.
		for (int i = curI; 0 <= i && i < itemCount;) {
			AbstractThumbnailView t = this.owner.getItem(i);
			Component tC = t.getComponent();
			int x = tC.getX();
			int y = tC.getY();
			// Items whose x lies within one frame width of the focus count as the same column.
			// With a frame width of 120, x=100 and x=210 are one column.
			boolean vertical = (Math.abs(x - curX) < tS.getFrameWidth());
			int xDelta = (vertical ? 0 : x - curX);
			if (0 < xDelta) {
				xDelta = 1;
			}
			if (xDelta < 0) {
				xDelta = -1;
			}
			// Determine Y movement
			//
			int yDelta = y - curY;
			// Page keys only consider same-column items. An item farther away than the viewport
			// height minus one frame height is a page step: with a 600 px view and 150 px frames,
			// that means more than 450 px. Nearer items are stored in qI. The first pass stores
			// curI, so qI ends as the last same-column item walked that lies within a page.
			if (0 != dShift && 0 == xDelta) {
				if ((Math.abs(yDelta) > vp.getHeight() - tS.getFrameHeight())
						&& vertical) {
					yDelta = dDown;
				} else {
					qI = i;
				}
			} else {
				if (0 < yDelta) {
					yDelta = 1;
				}
				if (yDelta < 0) {
					yDelta = -1;
				}
			}
			if ((xDelta == dAcross) && (yDelta == dDown)) {
				result = t;
				break;
			}
			if (true == isForward) {
				i++;
			} else {
				i--;
			}
		}
		// Nothing found in the direction: page keys use the pagewise-nearest
		// item qI, other keys step to the neighbouring index
		//
		if (null == result) {
			// If nothing matched, page keys fall back to qI. Arrow keys step one index, and past
			// either end they give null, so the focus stays where it is.
			int nI = curI;
			if (0 != dShift) {
				nI = qI;
			} else {
				if (true == isForward) {
					nI++;
				} else {
					nI--;
				}
			}
			if (0 <= nI && nI < itemCount) {
				result = this.owner.getItem(nI);
			}
		}
		return result;
	}

	/**
	 * Paints the panel, then the rubber band selection on top.
	 */
	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		this.selector.paint(g, c);
	}

	public boolean isEmptyAt(Point p) {
		return (null == this.owner.findItemAt(p));
	}

	public void startSelection(MouseEvent e) {

		if (false == InputModifiers.isToggleDown(e) && false == e.isShiftDown()) {
			this.owner.setEnabledState(false);
		}

		// selectedItems restarts empty. The snapshot is taken after any clearing, so a plain drag
		// saves an empty selection.
		this.selectedItems.clear();
		this.savedSelection = this.owner.getSelectedItems();
	}

	/**
	 * Updates the selection to the items covered by the rubber band bounds.
	 */
	public void updateSelectionInRect(MouseEvent e, Component c,
			Rectangle bounds) {

		// Find all items that intersect with the rectangle
		//
		List results = collectItemsIn(bounds);

		// Select all items that aren't currently set
		//
		Iterator r = results.iterator();
		while (r.hasNext()) {
			AbstractThumbnailView t = (AbstractThumbnailView) r.next();
			// Each item is changed once when it enters the band. Toggling again when it leaves
			// restores its earlier state.
			if (false == this.selectedItems.contains(t)) {

				// Toggle from current setting
				//
				if (true == InputModifiers.isToggleDown(e)) {
					t.setSelected(!t.isSelected());
				} else {
					t.setSelected(true);
				}
				this.selectedItems.add(t);
			}
		}

		// Deselect items we've ignored
		//
		List ignored = null;
		r = this.selectedItems.iterator();
		while (r.hasNext()) {
			Object t = r.next();
			// Without the toggle key, items leaving the band are deselected even if they were
			// selected before the drag.
			if (false == results.contains(t)) {

				// Toggle off
				//
				if (true == InputModifiers.isToggleDown(e)) {
					((AbstractThumbnailView) t)
							.setSelected(!((AbstractThumbnailView) t)
									.isSelected());
				} else {
					((AbstractThumbnailView) t).setSelected(false);
				}

				// Mark item for removal from the tracking list
				if (null == ignored) {
					// Removal waits until this iteration ends; removing from selectedItems inside
					// it would throw ConcurrentModificationException.
					ignored = new LinkedList();
				}
				ignored.add(t);
			}
		}

		// Remove from tracking list
		//
		if (null != ignored) {
			Iterator i = ignored.iterator();
			while (i.hasNext()) {
				this.selectedItems.remove(i.next());
			}
		}
	}

	public void endSelection(MouseEvent e, boolean empty) {

		// Perform complete state update
		//
		if (false == empty) {

			// Clear current selection
			//
			this.owner.setEnabledState(false);

			// Restore the selection saved when the selection started
			//
			this.owner.selectItems(this.savedSelection, true);
		}
		this.selectedItems.clear();
	}

	public boolean isSelecting() {
		return this.selector.isActive();
	}

	public List collectItemsIn(Rectangle bounds) {

		List result = new LinkedList();

		int count = this.owner.thumbnailView.getComponentCount();
		if (0 == count) {
			return result;
		}

		// Walk items, add if their inset bounds intersect
		//
		for (int i = 0; i < count; i++) {
			AbstractThumbnailView t = this.owner.getItem(i);
			Rectangle r = t.getComponent().getBounds();
			// Shrinks the item by itemInset on every side: 100x100 at (0,0) becomes 80x80 at
			// (10,10), so the band must reach 10 px into an item. Items 20 px or less across
			// become empty, and Rectangle.intersects never matches them.
			r.setBounds(((int) r.getX() + this.itemInset),
					((int) r.getY() + this.itemInset),
					((int) r.getWidth() - (2 * this.itemInset)),
					((int) r.getHeight() - (2 * this.itemInset)));
			if (true == bounds.intersects(r)) {
				result.add(t);
			}
		}
		return result;
	}

	/**
	 * @return Starting point tracked by the hover tracker
	 */
	public Point getAnchorPoint() {
		// Needs the hover tracker, which exists only for multi-select panels.
		return this.hoverTracker.getStartPoint();
	}

	/**
	 * Hit test for the selector: an event is only accepted when the base
	 * class accepts it and it lands on a thumbnail.
	 * 
	 */
	class HitTestSelector extends SelectionMouseAdapter {

		@Override
		protected boolean accepts(MouseEvent e) {

			if (false == super.accepts(e)) {
				return false;
			}

			// Only accept presses that land on a thumbnail
			return (null != owner.findItemAt(e.getPoint()));
		}
	}

	/**
	 * Handler for hover manipulation
	 * 
	 * <p>
	 * It is fed with property changes of the thumbnail view and its viewport
	 * and with the mouse positions over the thumbnails.
	 * 
	 * <p>
	 * An item under the mouse that is not in the visible item list is marked
	 * as selected and remembered. When the mouse moves on, the remembered items
	 * are deselected again, only retaining the original selection.
	 * 
	 * @see qnext.external.services.common.gui.selection.ViewportHoverHandler
	 */

	class HoverTracker extends ViewportHoverHandler {

		/** Storage for our last in focus index, if any. */
		int lastIndex = -1;

		/**
		 * Selection saved when tracking starts.
		 */
		List savedItems;

		/**
		 * Registration of all visible media items.
		 * */
		List allItems;

		/**
		 * Indices of items we've selected during the course of recent
		 * rollover events.
		 */
		List pendingIndices = new LinkedList();

		@Override
		protected void startTracking(JComponent c) {

			// Save selection
			//
			this.savedItems = owner.getSelectedItems();

			// Register items in view
			this.allItems = owner.getVisibleItems();
		}

		@Override
		protected void resetTracking(JComponent c) {

			// Remove pending items if there are any
			//
			clearPending();
		}

		@Override
		protected void stopTracking(JComponent c) {

			// Remove pending selections and restore the saved selection.
			//
			clearPending();
			// savedItems is the snapshot taken in startTracking, reapplied after the temporary
			// selection is removed.
			owner.selectItems(this.savedItems, true);
		}

		@Override
		protected void trackPoint(JComponent c, Point p) {

			// Remove any unwanted items
			//
			clearPending();

			// Select the item under the point and remember it
			//
			int i = owner.indexAt(p);
			// allItems holds Integer indices. Only an index outside it gets the temporary
			// selection. Pending items were cleared just before, so at most one index is held at a
			// time.
			if (i != -1
					&& !this.allItems.contains(new Integer(i))) {
				owner.selectIndex(i, true);
				this.pendingIndices.add(new Integer(i));
			}
		}

		private void clearPending() {

			// Remove pending all selections
			//
			Iterator i = this.pendingIndices.iterator();
			while (i.hasNext()) {
				Integer x = (Integer) i.next();
				owner.selectIndex(x, false);
				// Removing through the iterator lets the list shrink while it is walked.
				i.remove();
			}
		}
	}

	/**
	 * Mouse handler that changes the selection on clicks and presses and
	 * scrolls the view while dragging.
	 */
	public class MouseHandler implements MouseInputListener {

		/**
		 * Mouse click events cause the thumbnail model to refresh the gallery
		 * when there is a selection.
		 */
		public void mouseClicked(MouseEvent e) {
			if (0 == owner.getSelectedItems().size()) {
				return;
			}

			// In the viewer a click without modifier keys refreshes; elsewhere
			// a double click is needed.
			//
			if (SelectionPanelUI.this.view instanceof ViewerGui) {
				// In the viewer any unmodified click refreshes, whatever its click count.
				if (false == e.isControlDown() && false == e.isAltDown()
						&& false == e.isShiftDown() && false == e.isMetaDown()) {
					owner.thumbnailModel.refreshGallery();
				}
			} else if (1 < e.getClickCount()) {
				owner.thumbnailModel.refreshGallery();
			}
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {

			owner.onScrollChanged();

			AbstractThumbnailView thumb = owner.findItemAt(e.getPoint());
			if (null == thumb) {
				return;
			}

			AbstractThumbnailView focus = owner.getFocusedThumbnail();
			if (false == e.isPopupTrigger()) {

				// A plain press on an unselected thumbnail makes it the only selection. On an
				// already selected one nothing changes here, and an unconsumed release then
				// narrows the selection to it.
				if (false == InputModifiers.isToggleDown(e) && false == e.isShiftDown()
						&& !thumb.isSelected()) {
					owner.setEnabledState(false);
					anchorItem = null;
					thumb.setSelected(true);
				} else if (e.isShiftDown()) {
					if (null != focus) {
						if (null == anchorItem) {
							anchorItem = focus;
						}
                        // Shift with the toggle key adds the range to the selection instead of
                        // replacing it.
                        if( !InputModifiers.isToggleDown( e ) )
                        {
                    		owner.setEnabledState(false);
                        }
                        owner.selectPair(anchorItem, thumb);
					}
				} else if (InputModifiers.isToggleDown(e)) {
					thumb.setSelected(!thumb.isSelected());
					anchorItem = null;
				}

				owner.setFocusedItem(thumb);
			} else {
				// A popup press keeps an existing selection so the menu covers all of it. Only an
				// unselected thumbnail, pressed without the toggle key, replaces it.
				boolean sel = thumb.isSelected();
				if (false == InputModifiers.isToggleDown(e) && false == sel) {
					owner.setEnabledState(false);
					thumb.setSelected(true);
					owner.setFocusedItem(thumb);
				}
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (true == e.isConsumed()) {
				return;
			}

			AbstractThumbnailView thumb = owner.findItemAt(e.getPoint());
			if (null == thumb) {
				// Releasing over empty space clears the selection unless the toggle key is held.
				if (!InputModifiers.isToggleDown(e)) {
					owner.setEnabledState(false);
				}
				return;
			}
			if (false == e.isPopupTrigger() && !InputModifiers.isToggleDown(e)
					&& !e.isShiftDown()) {
				owner.setAllExcept(false, thumb);
				thumb.setSelected(true);
				owner.setFocusedItem(thumb);
			}
		}

		public void mouseDragged(MouseEvent e) {
			if (true == owner.thumbnailView.getAutoscrolls()) {
				if (e.getID() != MouseEvent.MOUSE_DRAGGED) {
					return;
				}
				// A zero-size rectangle at the pointer makes the view scroll just far enough to
				// bring the pointer into sight.
				Point pt = e.getPoint();
				Rectangle r = new Rectangle(pt);
				owner.thumbnailView.scrollRectToVisible(r);
			}
		}

		public void mouseMoved(MouseEvent e) {
		}
	}

	/**
	 * Common behaviors bound to keyboard events targeting the thumbnail view.
	 */
	public class KeyHandler extends KeyAdapter {

		@Override
		public void keyTyped(KeyEvent kev) {
		}

		@Override
		public void keyPressed(KeyEvent kev) {
			AbstractThumbnailView selected = owner.getFocusedThumbnail();
			if (KeyEvent.VK_ENTER == kev.getKeyCode() && null != selected) {
				owner.thumbnailModel.refreshGallery();
				// Consuming keeps Swing key bindings from also acting on Enter.
				kev.consume();
			} else if ((KeyEvent.VK_DELETE == kev.getKeyCode())
					&& (owner.thumbnailModel instanceof PhotoContextMenu)
					&& (SelectionPanelUI.this.view instanceof AlbumSharerPanel)) {
				// Delete only acts when the model is a PhotoContextMenu and the view an
				// AlbumSharerPanel. The cover is refreshed because the removed photos may include
				// it.
				owner.thumbnailModel.removeSelected();
				if (SelectionPanelUI.this.view instanceof AlbumSharerPanel) {
					((AlbumSharerPanel) SelectionPanelUI.this.view)
							.refreshCover();
				}
			} else if (KeyEvent.VK_SPACE == kev.getKeyCode()) {
				// With a PhotoBrowseSkin, space clears the selection. Otherwise plain space only
				// adds the focused item and Control+space toggles it.
				if (SelectionPanelUI.this.view.getSkin() instanceof PhotoBrowseSkin) {
					owner.clearSelection();
				} else if (null != selected) {
					if (false == kev.isControlDown()) {
						if (false == selected.isSelected()) {
							selected.setSelected(true);
						}
					} else {
						selected.setSelected(!selected.isSelected());
					}
				}
			} else if (((KeyEvent.VK_UP == kev.getKeyCode())
					|| (KeyEvent.VK_DOWN == kev.getKeyCode())
					|| (KeyEvent.VK_LEFT == kev.getKeyCode())
					|| (KeyEvent.VK_RIGHT == kev.getKeyCode())
					|| (KeyEvent.VK_HOME == kev.getKeyCode())
					|| (KeyEvent.VK_END == kev.getKeyCode())
					|| (KeyEvent.VK_PAGE_UP == kev.getKeyCode()) || (KeyEvent.VK_PAGE_DOWN == kev
					.getKeyCode()))) {
				handleKeyNavigation(kev);
				// Consuming stops Swing key bindings, such as a scroll pane's arrow scrolling,
				// from also acting on the key.
				kev.consume();
			}
		}

		@Override
		public void keyReleased(KeyEvent kev) {
		}
	}

	// ************************************************
	// PRIVATE FIELDS
	// ************************************************

	private int itemInset = 10;
	private ThumbnailGridView owner;
	private SkinContext view;
	/**
	 * Item marked as anchor for shift-selections
	 */
	private AbstractThumbnailView anchorItem;
	/**
	 * The controller for the built in rubber band selection.
	 * 
	 * @see #installUI(JComponent)
	 * @see #uninstallUI(JComponent)
	 */
	private RubberBandSelector selector;
	/**
	 * Responsible for updating the selection as mouse events happen.
	 * 
	 * @see #installUI(JComponent)
	 * @see #uninstallUI(JComponent)
	 */
	private MouseInputListener mouseHandler;
	/**
	 * Responsible for updating selection model as key events happen.
	 * 
	 * @see #installUI(JComponent)
	 * @see #uninstallUI(JComponent)
	 */
	private KeyListener keyHandler;
	private MouseInputListener hitTestHandler;
	/**
	 * Handler for hovering over items and keeping them in the selection model
	 * as the mouse moves around.
	 */
	private HoverTracker hoverTracker;
	/**
	 * Forwards property changes of the view and its viewport to the hover
	 * tracker.
	 */
	private ViewportPropertyListener propertyHandler;
	/**
	 * Items touched by the current rubber band selection.
	 */
	private List selectedItems = new LinkedList();

	/**
	 * Selection saved when a rubber band selection starts.
	 */
	private List savedSelection;
}
