package qnext.external.services.table.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.text.Position;

import qnext.external.services.util.log.Logger;
import qnext.external.services.platform.input.mouse.SelectionEvents;
import qnext.external.services.selection.RegionSelectorUI;
import qnext.external.services.dnd.AutoScrollable;
import qnext.external.services.dnd.DragGestureListener;
import qnext.external.services.dnd.DropAutoScroller;
import qnext.external.services.dnd.PropertyChangeSelectionListener;

/*
 * SelectionTableUI
 * Implementation of table's ui interface. Uses overlay selection.
 */
public class SelectionTableUI extends BasicTableUI implements AutoScrollable {

	private SelectionTable selectionTable;
	private RegionSelectorUI overlay;
	private DragCheckListener dragHandler;
	private DropAutoScroller dropHandler;
	private PropertyChangeSelectionListener propertyListener;
	private boolean dragSelecting; // true = selecting, false = single select on
									// dnd
	private TypeAheadListener typeAheadListener;

	private static final String SELECT_FIRST_COLUMN = "selectFirstColumn";
	private static final String SELECT_FIRST_COLUMN_EXTEND = "selectFirstColumnExtendSelection";
	private static final String SELECT_LAST_COLUMN = "selectLastColumn";
	private static final String SELECT_LAST_COLUMN_EXTEND = "selectLastColumnExtendSelection";
	private static final String SELECT_FIRST_ROW = "selectFirstRow";
	private static final String SELECT_FIRST_ROW_EXTEND = "selectFirstRowExtendSelection";
	private static final String SELECT_LAST_ROW = "selectLastRow";
	private static final String SELECT_LAST_ROW_EXTEND = "selectLastRowExtendSelection";

	/*
	 * Constructor
	 */
	public SelectionTableUI(DropAutoScroller dropHandler) {
		// A null handler, as passed by createUI, gives the built-in drop selection handler.
		if (null != dropHandler) {
			this.dropHandler = dropHandler;
		} else {
			this.dropHandler = new DropSelectionHandler();
		}
		dragSelecting = true;
	}

	void setDragSelecting(boolean selecting) {
		dragSelecting = selecting;
	}

	boolean isDragSelecting() {
		return dragSelecting;
	}

	/*
	 * setOverlay
	 * Associates region selection overlay with the table
	 * @in Instance of region selection interface
	 * @out none
	 */
	public void setOverlay(RegionSelectorUI overlay) {
		this.overlay = overlay;
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.ComponentUI#installUI(javax.swing.JComponent)
	 */
	@Override
	public void installUI(JComponent c) {
		// This must be assigned before super.installUI, because the base install calls
		// installListeners, which reads selectionTable. Any component that is not a SelectionTable
		// fails here with a ClassCastException.
		selectionTable = (SelectionTable) c;

		super.installUI(c);
		// The overlay is attached only if it was set before install; setOverlay alone never
		// attaches it. paint and mouseReleased use the overlay without a null check, so it must be
		// set before the table paints or gets mouse releases.
		if (null != overlay) {
			overlay.attachTo(c);
		}

		// This runs after super.installUI so that it rewires the action map the base class has
		// just installed. ActionMap.put with a null action removes the key, so a missing row
		// action leaves the matching column key unbound.
		bindColumnActions();
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.ComponentUI#uninstallUI(javax.swing.JComponent)
	 */
	@Override
	public void uninstallUI(JComponent c) {
		if (null != overlay) {
			overlay.detachFrom(c);
		}
		super.uninstallUI(c);
	}

	/*
	 * bindColumnActions
	 * Replaces column binding for keyboard events with the row bindings
	 * @in none
	 * @out none
	 */
	private void bindColumnActions() {
		ActionMap am = selectionTable.getActionMap();
		am.put(SELECT_FIRST_COLUMN, am.get(SELECT_FIRST_ROW));
		am.put(SELECT_FIRST_COLUMN_EXTEND, am.get(SELECT_FIRST_ROW_EXTEND));
		am.put(SELECT_LAST_COLUMN, am.get(SELECT_LAST_ROW));
		am.put(SELECT_LAST_COLUMN_EXTEND, am.get(SELECT_LAST_ROW_EXTEND));
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.basic.BasicTableUI#installListeners()
	 */
	@Override
	protected void installListeners() {
		// super.installListeners is not called, so only the listeners added here are installed,
		// and the type-ahead listener is the only key listener added by this UI.
		focusListener = createFocusListener();
		mouseInputListener = createMouseInputListener();
		dragHandler = new DragCheckListener();

		// Setup the drop handler
		propertyListener = new PropertyChangeSelectionListener(dropHandler);
		propertyListener.setTable(selectionTable);
		if (selectionTable.getParent() instanceof JViewport) {
			JViewport vp = (JViewport) selectionTable.getParent();
			propertyListener.setViewport(vp);
			vp.addPropertyChangeListener(propertyListener);
		}
		propertyListener.attach();
		table.addPropertyChangeListener(propertyListener);
		table.addFocusListener(focusListener);
		table.addMouseListener(mouseInputListener);
		table.addMouseMotionListener(mouseInputListener);
		table.addMouseListener(dragHandler);
		table.addMouseMotionListener(dragHandler);

		// Add typeahead
		typeAheadListener = new TypeAheadListener();
		table.addKeyListener(typeAheadListener);
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.basic.BasicTableUI#uninstallListeners()
	 */
	@Override
	protected void uninstallListeners() {
		table.removeFocusListener(focusListener);
		table.removeMouseListener(mouseInputListener);
		table.removeMouseMotionListener(mouseInputListener);
		table.removeKeyListener(typeAheadListener);
		table.removePropertyChangeListener(propertyListener);
		if (selectionTable.getParent() instanceof JViewport) {
			JViewport vp = (JViewport) selectionTable.getParent();
			vp.removePropertyChangeListener(propertyListener);
		}
		table.removeMouseListener(dragHandler);
		table.removeMouseMotionListener(dragHandler);

		focusListener = null;
		mouseInputListener = null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.basic.BasicTableUI#installDefaults()
	 */
	@Override
	protected void installDefaults() {
		DropTarget dt = table.getDropTarget();

		// The current drop target is set aside while the base class installs its defaults and is
		// put back afterwards, so the table keeps the drop target it had before install whatever
		// those defaults set.
		table.setDropTarget(null);
		super.installDefaults();
		table.setDropTarget(dt);
	}

	/*
	 * getOverlay
	 * Returns the rubber band overlay
	 * @in none
	 * @out RegionSelectorUI overlay
	 */
	public RegionSelectorUI getOverlay() {
		return overlay;
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.basic.BasicTableUI#createUI(javax.swing.JComponent)
	 */
	public static ComponentUI createUI(JComponent c) {
		return new SelectionTableUI(null);
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.basic.BasicTableUI#createMouseInputListener()
	 */
	@Override
	protected MouseInputListener createMouseInputListener() {
		return new SelectionMouseHandler();
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.basic.BasicTableUI#createFocusListener()
	 */
	@Override
	protected FocusListener createFocusListener() {
		return new FocusSelectionListener();
	}

	/*
	 * getTable
	 * Returns the table widget by reference
	 * @in none
	 * @out JTable table widget
	 */
	protected JTable getTable() {
		return table;
	}

	/*
	 * updateSelection
	 * Updates table selection with appropriate mouse keys
	 * @in
	 * 		int row, row index
	 * 		int col, view column index
	 * 		boolean control, control key depressed
	 * 		boolean shift, shift key depressed
	 * @out none
	 */
	protected void updateSelection(int row, int col, boolean control,
			boolean shift) {

		if (null != selectionTable) {
			// Only the column is turned into a model index; the row is used as given.
			col = selectionTable.convertColumnIndexToModel(col);
			SelectionModelHelper smh = selectionTable.getSelectionHelper();
			// A shift click extends from this anchor; an anchor of -1 falls through to a plain
			// single selection.
			int anchorIndex = smh.getSelectionModel(col).getAnchorSelectionIndex();

			if (table.getCellSelectionEnabled()) {
				// Cell selection
				if (control) {
					// control is down
					if (smh.isCellSelected(row, col)) {
						smh.removeCell(row, col);
					} else {
						smh.addCell(row, col);
					}
				} else if (shift && anchorIndex != -1) {
					// shift is down and anchor not empty
					smh.extendCellRange(anchorIndex, row, col);
				} else {
					// No special keys are down, do a standard selection
					smh.clearCells();
					smh.selectCell(row, col);
				}
			} else {
				// Row selection
				int columnCount = table.getColumnCount();
				if (control) {
					// In row mode the clicked cell's state decides the toggle for the whole row.
					// Every column in [0, columnCount) gets the same operation.
					if (smh.isCellSelected(row, col)) {
						for (int i = 0; i < columnCount; i++) {
							smh.removeCell(row, i);
						}
					} else {
						for (int i = 0; i < columnCount; i++) {
							smh.addCell(row, i);
						}
					}
				} else if (shift && anchorIndex != -1) {
					for (int i = 0; i < columnCount; i++) {
						smh.extendCellRange(anchorIndex, row, i);
					}
				} else {
					smh.clearCells();
					for (int i = 0; i < columnCount; i++) {
						smh.selectCell(row, i);
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.basic.BasicTableUI#paint(java.awt.Graphics, javax.swing.JComponent)
	 */
	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		overlay.paint(g, c);
	}

	/*
	 * getDropLocation
	 * Returns the drop location reported by the drop handler
	 * @in none
	 * @out Point drop location
	 */
	public Point getDropLocation() {
		return dropHandler.getDropPoint();
	}

	/**
	 * Handler for the selection with focus change. Repaints the anchor row
	 * whenever the table gains or loses focus.
	 */
	public class FocusSelectionListener implements FocusListener {

		/**
		 * repaintAnchorCell
		 * Repaints the row of the anchor cell during focus operations. If no
		 * anchor cell is present, then nothing is done.
		 */
		private void repaintAnchorCell() {
			int rows = table.getRowCount();
			int cols = table.getColumnCount();
			int row = table.getSelectionModel().getAnchorSelectionIndex();
			int col = table.getColumnModel().getSelectionModel()
					.getAnchorSelectionIndex();
			// Nothing is repainted unless both anchors are inside the table. Otherwise only the
			// anchor row is repainted.
			if (row < 0 || row >= rows || col < 0 || col >= cols)
				return;

			for (int i = 0; i < cols; i++) {
				Rectangle r = table.getCellRect(row, i, false);
				table.repaint(r);
			}
		}

		/**
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
			repaintAnchorCell();
		}

		/**
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			repaintAnchorCell();
		}

	}

	/**
	 * CellLocation
	 * The CellLocation simply holds a tuple of row and column position. It is
	 * used when a cell is being returned for selection in a table. Setting the
	 * row and column both to -1 is the same as specifying a null cell.
	 */
	class CellLocation {

		/**
		 * row
		 * Selected row index.
		 */
		int row;

		/**
		 * column
		 * Selected column index.
		 */
		int column;

		/**
		 * CellLocation
		 * Constructor.
		 *
		 * @param row
		 *            int - row index
		 * @param column
		 *            int - column index
		 */
		public CellLocation(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * getRow
		 * Retrieves the row value for this tuple.
		 *
		 * @return
		 *         return - the row index (-1 = no row)
		 */
		public int getRow() {
			return row;
		}

		/**
		 * getColumn
		 * Retrieves the column value for this tuple.
		 *
		 * @return column - the column index (-1 = no column)
		 */
		public int getColumn() {
			return column;
		}

	}

	/**
	 * The typeahead listener is a class which simply pays attention to keyboard
	 * events and looks up any appropriate selection in the table. This provides
	 * keyboard lookup within the table.
	 */
	private class TypeAheadListener implements KeyListener {

		/**
		 * timeout
		 * Length of time between keys being pressed for new cells.
		 */
		private long timeout = 1000;

		/**
		 * prefix
		 * Pattern being searched for in the table.
		 */
		private String prefix = "";

		/**
		 * typed
		 * Last set of typed characters.
		 */
		private String typed = "";

		/**
		 * lastKeyTime
		 * Time of the last keystroke. If the time between keystrokes exceeds
		 * timeout, then the typed pattern is reset to the current keystroke.
		 */
		private long lastKeyTime = 0;

		/**
		 * keyPressed
		 * Not used. Note that this may be different from the keyTyped behavior
		 * on a
		 * keyboard.
		 */
		public void keyPressed(KeyEvent e) {
		}

		/**
		 * keyReleased
		 * Not used. Note that this may be different from the keyTyped behavior
		 * on a
		 * keyboard.
		 */
		public void keyReleased(KeyEvent e) {
		}

		/**
		 * keyTyped
		 * When a character is typed, we look up the set of characters which has
		 * accumulated for the cell pattern the user is looking for. This uses a
		 * case
		 * insensitive search.
		 * 
		 * @param e
		 *            KeyEvent - the key which the has typed.
		 */
		public void keyTyped(KeyEvent e) {
			// If the table is blank, we do nothing.
			if (table == null || table.getRowCount() <= 0 ||
					!table.hasFocus() || !table.isEnabled())
				return;

			// If we have a modifier key, that gets processed elsewhere.
			if (e.isAltDown() || e.isControlDown() || e.isMetaDown())
				return;

			// We determine concatenation of the character.
			int originCol = -1;
			boolean horiz = false;
			// A type-ahead column of -1 means every cell is searched and the search steps across
			// columns from the selected column. Otherwise originCol stays -1 and the search steps
			// by rows.
			if (-1 == selectionTable.getTypeAheadColumn()) {
				horiz = true;
				originCol = selectionTable.getSelectedColumn();
			}
			boolean validRow = true;
			char key = e.getKeyChar();
			long now = e.getWhen();
			int matchRow = table.getSelectionModel().getLeadSelectionIndex();
			int matchCol = originCol;
			boolean jump = false;
			// Keys count as one search only within timeout milliseconds, measured by event
			// timestamps. Typing the same single character again cycles to the next match instead
			// of searching for the doubled text. For example, "b" then "b" keeps prefix "b" and
			// jumps ahead, while "b" then "c" searches "bc".
			if (now - lastKeyTime < timeout) {
				typed += key;
				if (prefix.length() == 1 && key == prefix.charAt(0)) {
					jump = true;
				} else {
					prefix = typed;
				}
			} else {
				// A key after the timeout starts a new search one step past the current lead, so
				// the current match is not found again.
				jump = true;
				typed = "" + key;
				prefix = typed;
			}

			lastKeyTime = now;

			// If we want to jump to the next cell, then we modify our
			// starting and ending points. If we are at the end of a row, we
			// go to the first column of the next row.
			if (jump) {
				// At the last column, or in single-column mode, the search wraps to column 0 of
				// the next row.
				if (horiz && matchCol < selectionTable.getColumnCount() - 1) {
					matchCol++;
				} else {
					matchCol = 0;
					matchRow++;
				}
			}

			// findMatchingCell rejects rows out of range, so the start is clamped to row 0.
			// validRow then stops the second pass, which would only repeat a search from the top.
			if (matchRow < 0 || matchRow >= table.getRowCount()) {
				validRow = false;
				matchRow = 0;
			}
			if (matchCol < 0 || matchCol >= table.getColumnCount())
				matchCol = 0;

			CellLocation sel = findMatchingCell(prefix, matchRow,
					matchCol, Position.Bias.Forward);
			matchRow = sel.getRow();
			matchCol = sel.getColumn();
			// A column of -1 with a valid row means the match came from the type-ahead column, so
			// the whole row is selected.
			if (matchRow != -1 && matchCol == -1) {
				table.getSelectionModel()
						.setSelectionInterval(matchRow, matchRow);
				scrollToRow(matchRow);
			} else if (matchCol != -1) {
				selectionTable.selectCell(matchRow, matchCol);
				scrollToRow(matchRow);
			} else if (validRow) {
				sel = findMatchingCell(prefix, 0, 0,
						Position.Bias.Forward);
				matchRow = sel.getRow();
				matchCol = sel.getColumn();
				if (matchRow != -1 && matchCol == -1) {
					table.getSelectionModel()
							.setSelectionInterval(matchRow, matchRow);
					scrollToRow(matchRow);
				} else if (matchCol != -1) {
					selectionTable.selectCell(matchRow, matchCol);
					scrollToRow(matchRow);
				}
			}

		}

		/**
		 * findMatchingCell
		 * Searches for a cell starting at a (row,col) tuple through the entire
		 * table, wrapping around until all rows have been searched.
		 *
		 * @param reg
		 *            String - prefix with which to match the strings, case
		 *            insensitive. It must not be null.
		 * @param startingRow
		 *            int - row with which to start searching
		 * @param startingColumn
		 *            int - column with which to start searching
		 * @param bias
		 *            Position.Bias - whether we are searching forward or
		 *            backward
		 * @return
		 *         CellLocation - tuple containing row and column indices of a
		 *         cell
		 *         which matches the given string.
		 */
		public CellLocation findMatchingCell(String reg, int startingRow, int startingColumn,
				Position.Bias bias) {
			int size = table.getRowCount();

			// Both checks throw IllegalArgumentException, so callers must pass a non-null prefix
			// and a row in [0, rowCount).
			if (reg == null) {
				throw new IllegalArgumentException();
			}
			if (startingRow < 0 || startingRow >= size) {
				throw new IllegalArgumentException();
			}

			reg = reg.toUpperCase();
			int increment = (bias == Position.Bias.Forward) ? 1 : -1;
			int typeAhead = selectionTable.getTypeAheadColumn();
			int row = startingRow;
			do {
				if (-1 != typeAhead) {
					// Focus on one column
					Object sv = table.getModel().getValueAt(row, typeAhead);
					String string = (null == sv) ? null : String.valueOf(sv);
					if (null != string && string.toUpperCase().startsWith(reg)) {
						return new CellLocation(row, -1);
					}
				} else {
					int columns = table.getModel().getColumnCount();
					// Only the starting row begins at startingColumn; every later row is scanned
					// from column 0.
					for (int col = startingColumn; col < columns; col++) {
						Object sv = table.getModel().getValueAt(row, col);
						String string = (null == sv) ? null : String.valueOf(sv);
						if (null != string && string.toUpperCase().startsWith(reg)) {
							return new CellLocation(row, col);
						}
					}

					startingColumn = 0;
				}

				// Adding size keeps the index non-negative when searching backward. With size 5,
				// row 0 and increment -1, this gives (0 - 1 + 5) % 5 = 4.
				row = (row + increment + size) % size;
			} while (row != startingRow);

			return new CellLocation(-1, -1);
		}

		/**
		 * scrollToRow
		 * Ensures that a given row is contained in the visible range of the
		 * table.
		 *
		 * @param x
		 *            int - index of a row to verify exists within the visible
		 *            region
		 *            of the table.
		 */
		public void scrollToRow(int x) {
			// The row position assumes every row has the uniform table row height.
			int rowHeight = table.getRowHeight();
			int rowY = rowHeight * x;
			Rectangle visibleRect = table.getVisibleRect();

			if (rowY < visibleRect.getY()
					|| visibleRect.getY() + visibleRect.getHeight() < rowY +
							rowHeight) {
				// The target rectangle starts half a viewport above the row, which brings the row
				// to about the middle. For example, height 16 and row 10 give rowY 160; with a
				// 200-pixel view the rectangle is y 60 with height 200.
				Rectangle r = new Rectangle((int) visibleRect.getX(),
						rowY - (visibleRect.height / 2),
						(int) visibleRect.getWidth(),
						visibleRect.height);
				table.scrollRectToVisible(r);
			}
		}
	}

	/*
	 * DropSelectionHandler
	 * This class inherits the autoscrolling ability and adds drop selection
	 * highlighting for the dnd of the table.
	 */
	class DropSelectionHandler extends DropAutoScroller {
		/**
		 * These record the row or cell added as a temporary drop highlight so it can be removed
		 * later. -1 means none is recorded, and a dropColumn of -1 means row mode.
		 */
		int dropRow = -1;
		int dropColumn = -1;

		/*
		 * dragStarted
		 * doesn't do anything
		 * @in JComponent jc, reference object to the owning object
		 * @out none
		 */
		@Override
		protected void dragStarted(JComponent jc) {
		}

		/*
		 * dragExited
		 * Clears any drop selection
		 * @in JComponent jc, reference object to the owning object
		 * @out none
		 */
		@Override
		protected void dragExited(JComponent jc) {
			clearDropSelection();
		}

		/*
		 * dropped
		 * Clears any drop selection
		 * @in JComponent jc, reference object to the owning object
		 * @out none
		 */
		@Override
		protected void dropped(JComponent jc) {
			clearDropSelection();
		}

		/*
		 * clearDropSelection
		 * De select the cell or row found at dropRow+dropColumn
		 * @in none
		 * @out none
		 */
		private void clearDropSelection() {
			if (-1 != dropColumn) {
				selectionTable.deselectCell(dropRow, dropColumn);
				dropColumn = -1;
			} else if (-1 < dropRow && selectionTable.getRowCount() > dropRow) {
				try {
					selectionTable.removeRowSelectionInterval(dropRow, dropRow);
				} catch (IllegalArgumentException e) {
					Logger.log(" IllegalArgumentException when deselect occur during D&D",
							Logger.LogLevel.WARNING,
							false);
				}
			}
			dropRow = -1;
		}

		/*
		 * updateDropSelection
		 * Updates the drop Selection, row or cell when table is dragged
		 * @in Point p
		 * @out none
		 */
		private void updateDropSelection(Point p) {
			int row = selectionTable.rowAtPoint(p);
			selectionTable.setDropSelecting(false);
			if (true == selectionTable.getCellSelectionEnabled()) {
				int column = selectionTable.columnAtPoint(p);
				// A highlight is added only to an unselected row or cell, so clearing it never
				// removes part of the user's own selection. When not drag-selecting, the selection
				// is replaced outright.
				if (dragSelecting) {
					if (false == selectionTable.isCellSelected(row, column)) {
						if (row != dropRow || column != dropColumn) {
							clearDropSelection();
						}
						dropRow = row;
						dropColumn = column;
						selectionTable.addCellSelection(row, column);
					}
				} else {
					selectionTable.selectCell(row, column);
				}
			} else {
				if (dragSelecting) {
					if (false == selectionTable.isRowSelected(row)) {
						if (row != dropRow) {
							clearDropSelection();
						}
						dropRow = row;
						// rowAtPoint gives -1 below the last row; -1 is recorded and nothing is
						// selected.
						if (row >= 0)
							selectionTable.addRowSelectionInterval(row,
									row);
					}
				} else {
					if (row >= 0) {
						selectionTable.setRowSelectionInterval(row, row);
					}
				}
			}
		}

		/*
		 * dragMoved
		 * Changes the table drop selection when mouse is moved
		 * @in JComponent jc, reference to the object being dragged over
		 * @in Point p, location being dragged over
		 * @out none
		 */
		@Override
		protected void dragMoved(JComponent jc, Point p) {
			updateDropSelection(p);
			// Any table in the viewport loses its whole selection while the drag point is outside
			// every cell.
			if (jc != null && jc instanceof JViewport) {
				Component[] components = ((JViewport) jc).getComponents();
				for (int k = 0; k < components.length; k++) {
					Component component = components[k];
					if (component != null && component instanceof JTable) {
						clearEmptySelection((JTable) component, p);
					}
				}
			}
		}

		/*
		 * clearEmptySelection
		 * Clears empty table selection
		 * @in Jtable table, of reference component being dragged
		 * @in Point p, location being dragged
		 * @out none
		 */
		private void clearEmptySelection(JTable table, Point p) {
			int row = table.rowAtPoint(p);
			int column = table.columnAtPoint(p);
			if (row < 0 || column < 0) {
				table.clearSelection();
			}
		}
	}

	/*
	 * DragCheckListener
	 * The extension of this class determines whether the drag rubber-band
	 * selection can
	 * be performed.
	 */
	class DragCheckListener extends DragGestureListener {
		/*
		 * canDrag
		 * Determines if the event being dragged can have a rubber band selection
		 * performed
		 * @in MouseEvent e
		 * @out boolean, true or false
		 */
		@Override
		protected boolean canDrag(MouseEvent e) {
			// A drag gesture is allowed only when the base check passes, dragging is enabled, and
			// the table reports the point as outside its drag selection.
			if (false == super.canDrag(e))
				return false;

			if (false == selectionTable.getDragEnabled())
				return false;

			return false == selectionTable.isPointInDragSelection(e.getPoint());
		}
	}

	/*
	 * SelectionMouseHandler
	 * Handles the mouse events of the table.
	 */
	public class SelectionMouseHandler extends MouseInputHandler {

		private Component editorComponent;
		private boolean dragged;

		public SelectionMouseHandler() {
			super();
		}

		/*
		 * updateEditorComponent
		 * Updates the selected editor table component
		 *
		 * @in MouseEvent, mouse location
		 * @out none
		 */

		private void updateEditorComponent(MouseEvent e) {
			Component editor = table.getEditorComponent();
			Point p = e.getPoint();
			Point p2 = SwingUtilities.convertPoint(table, p, editor);
			editorComponent = SwingUtilities.getDeepestComponentAt(editor, p2.x,
					p2.y);
		}

		/*
		 * forwardToEditor
		 * Dispatches all mouse editor event to the current edit component
		 *
		 * @in MouseEvent, mouse press/release event
		 * @out boolean, true when completed, false when not
		 */
		private boolean forwardToEditor(MouseEvent e) {
			if (editorComponent != null && table.isEditing()) {
				MouseEvent e2 = SwingUtilities.convertMouseEvent(table, e,
						editorComponent);
				editorComponent.dispatchEvent(e2);
				return true;
			}
			return false;
		}

		/*
		 * setAnchorSelection
		 * Sets the current mouse on drop selection
		 *
		 * @in boolean anchor, set for anchor or not
		 * @out none
		 */
		public void setAnchorSelection(boolean anchor) {
			selectionTable.setDropSelecting(anchor);
		}

		/*
		 * isIgnored
		 * Determines whether the mouse event should be ignored
		 *
		 * @in MouseEvent, mouse event
		 * @out boolean, determines if event is ignored
		 */
		private boolean isIgnored(MouseEvent e) {
			return e.isConsumed() || !table.isEnabled();
		}

		/*
		 * handlePress
		 * Handles the mouse press
		 *
		 * @in MouseEvent, mouse press event
		 * @out none
		 */
		void handlePress(MouseEvent e) {
			if (isIgnored(e))
				return;

			Point p = e.getPoint();
			int targetRow = table.rowAtPoint(p);
			int targetColumn = table.columnAtPoint(p);

			// if selected point is invalid beyond area
			if (-1 == targetColumn || -1 == targetRow) {
				return;
			}

			// Edit the cell which has been clicked
			if (table.editCellAt(targetRow, targetColumn, e)) {
				// Case 1, already in edit mode,
				if (isPointSelected(p) && table.getSelectedRowCount() > 1) {
					return;
				} else {
					// The editor gets the same press, redirected to the deepest component under
					// the mouse, so one click both starts editing and reaches the editor's inner
					// widget.
					updateEditorComponent(e);
					forwardToEditor(e);
				}
			} else if (table.isRequestFocusEnabled()) {
				table.requestFocus();
			}

			CellEditor ce = table.getCellEditor();
			if (ce == null || ce.shouldSelectCell(e)) {
				// handlePress is also called from mouseReleased, where the id is not
				// MOUSE_PRESSED. On a real press the selection is left alone, except for a popup
				// trigger when SelectionEvents.isPopupOnPress() is false. Otherwise the selection
				// change waits for the release, so pressing on an existing selection can start a
				// drag without collapsing it.
				boolean anchor = e.getID() == MouseEvent.MOUSE_PRESSED;
				setAnchorSelection(anchor);

				boolean extended = e.isShiftDown();
				boolean popupTrigger = e.isPopupTrigger();
				boolean toggle = SelectionEvents.isToggleSelection(e);

				boolean pointInDragArea = selectionTable
						.isPointInDragSelection(e.getPoint());
				// A shift or toggle click inside the drag selection area changes nothing, which
				// keeps the current selection for dragging.
				if ((toggle || extended) && pointInDragArea) {
					return;
				}

				if (false == anchor) {
					selectAt(e);
				} else {
					if (false == SelectionEvents.isPopupOnPress() &&
							true == popupTrigger) {
						selectAt(e);
						return;
					}
				}
			}
		}

		/**
		 * @see MouseInputHandler#mousePressed(MouseEvent)
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isConsumed())
				return;

			handlePress(e);
		}

		/**
		 * @see MouseInputHandler#mouseDragged(MouseEvent)
		 */
		@Override
		public void mouseDragged(MouseEvent e) {
			dragged = true;

			Point p = e.getPoint();
			int row = table.rowAtPoint(p);
			int column = table.columnAtPoint(p);

			if (true == selectionTable.getAutoscrolls()) {
				Rectangle r = selectionTable.getCellRect(row, column
						, false);
				if (r != null && column != -1 && row != -1)
					selectionTable.scrollRectToVisible(r);
			}

			boolean pointSelected = isPointSelected(p);
			// Dragging without modifiers onto an unselected cell outside the drag selection
			// replaces the selection with that single cell.
			if (-1 != row && -1 != column && !pointSelected &&
					!SelectionEvents.isToggleSelection(e) &&
					!e.isShiftDown() &&
					!(selectionTable
							.isPointInDragSelection(e.getPoint()))) {
				table.changeSelection(row, column, false, false);
			}
		}

		/**
		 * @see MouseInputHandler#mouseReleased(MouseEvent)
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			if (isIgnored(e))
				return;
			// During a drag, a release after movement only resets the dragged flag. A release with
			// no movement is handled as a click.
			if (true == SelectionEvents
					.isDragInProgress()) {
				if (true == dragged) {
					dragged = false;
				} else {
					handlePress(e);
				}
				return;
			}

			forwardToEditor(e);
			editorComponent = null;

			Point p = e.getPoint();
			int row = table.rowAtPoint(p);
			int col = table.columnAtPoint(p);
			boolean pointSelected = isPointSelected(p);
			// Nothing changes while the overlay is rubber-band selecting, or when a popup trigger
			// lands on an already selected point, so the popup acts on the existing selection.
			if (-1 != row && -1 != col &&
					!overlay.isSelecting() &&
					(!e.isPopupTrigger() ||
							!pointSelected)) {
				handlePress(e);
			}
		}

		private boolean isPointSelected(Point p) {
			int targetRow = table.rowAtPoint(p);
			int targetColumn = table.columnAtPoint(p);
			boolean selected = false;

			if (table.getCellSelectionEnabled()) {
				selected = table
						.isCellSelected(targetRow, targetColumn);
			} else {
				selected = table.isRowSelected(targetRow);

			}

			return selected;
		}

		private void selectAt(MouseEvent e) {
			Point p = e.getPoint();
			int row = table.rowAtPoint(p);
			int column = table.columnAtPoint(p);

			boolean extended = e.isShiftDown();
			boolean popupTrigger = e.isPopupTrigger();
			boolean toggle = SelectionEvents.isToggleSelection(e);

			if (!popupTrigger || !isPointSelected(p)) {
				// Toggle wins over shift: extend is passed as false whenever toggle is set.
				table.changeSelection(row, column, toggle, toggle ? false
						: extended);
			}
		}

	}
}
