package qnext.external.services.common.gui.table.cellselection;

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

import qnext.external.services.common.gui.CellSelectionExtension;
import qnext.external.services.common.gui.dnd.AutoscrollSupport;
import qnext.external.services.common.gui.dnd.DragGestureHandler;
import qnext.external.services.common.gui.dnd.PointSource;
import qnext.external.services.common.gui.dnd.TransferHandlerWatcher;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.DesktopSupport;

/**
 * Cell specific selection UI delegate. Creates the special CellMouseHandler to support
 * table cell selection mode.
 */
public class CellSelectionUI extends BasicTableUI implements PointSource {
    private CellSelectionTable cellTable;
    private CellSelectionExtension extension;
    private CellDragGestureHandler dragMouseHandler;
    private AutoscrollSupport dragDropHandler;
    private TransferHandlerWatcher propertyTracker;

    // used to control selection state in drag mode
    // true == select, false == deselect
    private boolean selectOnDrag;

    // custom handler for type ahead operation
    private CellTypeAheadHandler typeAheadHandler = null;


    /**
     * Action keys of the cell table; the column actions are mapped onto
     * the row actions.
     */
    private static final String SELECT_FIRST_COLUMN =
        "selectFirstColumn";
    private static final String SELECT_FIRST_COLUMN_EXTEND =
        "selectFirstColumnExtendSelection";
    private static final String SELECT_LAST_COLUMN =
        "selectLastColumn";
    private static final String SELECT_LAST_COLUMN_EXTEND =
        "selectLastColumnExtendSelection";
    private static final String SELECT_FIRST_ROW =
        "selectFirstRow";
    private static final String SELECT_FIRST_ROW_EXTEND =
        "selectFirstRowExtendSelection";
    private static final String SELECT_LAST_ROW =
        "selectLastRow";
    private static final String SELECT_LAST_ROW_EXTEND =
        "selectLastRowExtendSelection";

    /**
     * Constructs a new table ui delegate for use with cell selection
     * config.
     *
     */
    public CellSelectionUI(AutoscrollSupport ds) {
        // A null handler falls back to the built-in CellDragHandler. createUI always passes null.
        if (null != ds) {
            dragDropHandler = ds;
        }
        else {
            dragDropHandler = new CellDragHandler();
        }

        // assume the default initial drag mode make sense
        selectOnDrag = true;
    }

// DnD handler
    void setSelectOnDrag(boolean on) {
        // True adds the hovered cell or row to the selection during drag-over; false collapses the
        // selection to it.
        selectOnDrag = on;

        return;
    }

    boolean getSelectOnDrag() {
        return selectOnDrag;
    }

    public void setExtension(CellSelectionExtension ex)
    {
        extension = ex;
    }

    @Override
    public void installUI(final JComponent c) {
        // cellTable must be set before super.installUI, because BasicTableUI.installUI calls
        // installDefaults and installListeners, which use it. A component that is not a
        // CellSelectionTable fails here with ClassCastException.
        cellTable = (CellSelectionTable)c;

        super.installUI(c);

        if (null != extension) {
            extension.install(c);
        }

        // Must run after super.installUI, which installs the keyboard actions; before that, the
        // row actions looked up here would be absent.
        registerColumnActions();
        return;
    }

    @Override
    public void uninstallUI(final JComponent c) {
        if (null != extension) {
            extension.uninstall(c);
        }

        super.uninstallUI(c);

        return;
    }

    private void registerColumnActions() {
        // map the column navigation actions onto the row navigation actions
        final ActionMap am = cellTable.getActionMap();

        // Each column navigation key then performs the matching row action, so "first column"
        // moves to the first row.
        am.put(SELECT_FIRST_COLUMN, am.get(SELECT_FIRST_ROW));

        am.put(SELECT_FIRST_COLUMN_EXTEND, am.get(SELECT_FIRST_ROW_EXTEND));

        am.put(SELECT_LAST_COLUMN, am.get(SELECT_LAST_ROW));

        am.put(SELECT_LAST_COLUMN_EXTEND, am.get(SELECT_LAST_ROW_EXTEND));
    }

    /**
     * Wires in custom listeners, including a DnD specific mouse listener.
     */
    @Override
    protected void installListeners() {
        // super.installListeners is not called, so only the listeners added here are installed.
        // focusListener and mouseInputListener are the inherited fields that uninstallListeners
        // removes.
        focusListener = createFocusListener();
        mouseInputListener = createMouseInputListener();

        // drag mouse handler
        dragMouseHandler = new CellDragGestureHandler();

        // property tracker
        //
        propertyTracker = new TransferHandlerWatcher(dragDropHandler);
        propertyTracker.addComponent(cellTable);

        // listen to scrollpane property changes
        //
        if (cellTable.getParent() instanceof JViewport) {
            // Only a viewport that is already the parent at install time is tracked. A table
            // placed in a scroll pane later is tracked without its viewport.
            JViewport jv = (JViewport)cellTable.getParent();
            propertyTracker.addComponent(jv);
            jv.addPropertyChangeListener(propertyTracker);
        }
        propertyTracker.installListeners();
        table.addPropertyChangeListener(propertyTracker);

        // focus handling listener
        //
        table.addFocusListener(focusListener);

        // mouse handling listener (for target selection)
        //
        table.addMouseListener(mouseInputListener);
        table.addMouseMotionListener(mouseInputListener);

        // DnD gesture handler
        //
        table.addMouseListener(dragMouseHandler);
        table.addMouseMotionListener(dragMouseHandler);

        // custom key listener to provide type ahead selection
        typeAheadHandler = new CellTypeAheadHandler();
        table.addKeyListener(typeAheadHandler);

    }

    @Override
    protected void uninstallListeners() {
        table.removeFocusListener(focusListener);
        table.removeMouseListener(mouseInputListener);
        table.removeMouseMotionListener(mouseInputListener);
        table.removeKeyListener(typeAheadHandler);
        table.removePropertyChangeListener(propertyTracker);
        if (cellTable.getParent() instanceof JViewport) {
            ((JViewport)cellTable.getParent()).removePropertyChangeListener(propertyTracker);
        }
        table.removeMouseListener(dragMouseHandler);
        table.removeMouseMotionListener(dragMouseHandler);


        // Cleared so that a later installListeners creates fresh listeners.
        focusListener = null;
        mouseInputListener = null;
    }

    @Override
    protected void installDefaults() {

        // DnD handling
        //
        // save the current table setting for DropTarget, clear it
        // during the default install, and reapply it after
        final DropTarget dt = table.getDropTarget();

        // The table's own DropTarget is restored after the default install, so the default install
        // cannot leave a different drop target in place.
        table.setDropTarget(null);

        super.installDefaults();

        table.setDropTarget(dt);
    }

    public CellSelectionExtension getExtension()
    {
        return extension;
    }



    /**
     * Static factory that creates the special Cell specific selection ui
     */
    public static ComponentUI createUI(final JComponent c) {
        return new CellSelectionUI(null);
    }

    /**
     * Override this to create a custom mouse input listener. In this
     * case the listener is a CellMouseHandler.
     */
    @Override
    protected MouseInputListener createMouseInputListener() {
        return new CellMouseHandler();
    }

    /**
     * Create a custom Focus Handler.
     * @see CellFocusHandler for details
     */
    @Override
    protected FocusListener createFocusListener() {
        return new CellFocusHandler();
    }

    protected JTable getTable() {
        return table;
    }

    /**
     * Updates the cell selection model for a hit on the given view cell,
     * toggling or extending the selection when requested.
     */
    protected void updateSelection(int row, int column, boolean toggle, boolean extend) {
        if (null != cellTable) {
            final int modelColumn = cellTable.convertColumnIndexToModel(column);
            final CellSelectionModel selectionModel = cellTable.getCellSelectionModel();
            // The anchor comes from the clicked model column's own selection model. An anchor of
            // -1 means there is nothing to extend from, so shift-clicks fall through to a plain
            // single selection.
            final int anchorRow =
                selectionModel.getColumnSelectionModel(modelColumn).getAnchorSelectionIndex();

            if (table.getCellSelectionEnabled()) {
                // Toggle wins over extend when both are requested.
                if (toggle) {
                    if (selectionModel.isSelected(row, modelColumn)) {
                        selectionModel.removeSelection(row, modelColumn);
                    } else {
                        selectionModel.addSelection(row, modelColumn);
                    }
                } else if (extend && anchorRow != -1) {
                    selectionModel.extendSelection(anchorRow, row, modelColumn);
                } else {
                    selectionModel.clearSelection();
                    selectionModel.setSelection(row, modelColumn);
                }
            } else {
                // row selection - apply to every column of the row
                final int colCount = table.getColumnCount();

                // In row mode the clicked cell's state decides the action, and every column of the
                // row is then set to the opposite state.
                if (toggle) {
                    if (selectionModel.isSelected(row, modelColumn)) {
                        for (int col = 0; col < colCount; col++) {
                            selectionModel.removeSelection(row, col);
                        }
                    } else {
                        for (int col = 0; col < colCount; col++) {
                            selectionModel.addSelection(row, col);
                        }
                    }
                } else if (extend && anchorRow != -1) {
                    for (int col = 0; col < colCount; col++) {
                        selectionModel.extendSelection(anchorRow, row, col);
                    }
                } else {
                    selectionModel.clearSelection();
                    for (int col = 0; col < colCount; col++) {
                        selectionModel.setSelection(row, col);
                    }
                }
            }
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        // The extension paints after the table, so it draws on top of the cells.
        if (null != extension) {
            extension.paint(g, c);
        }
    }

    public Point getLastPoint() {
        // The current drop point is as reported by the drag handler in use.
        return dragDropHandler.getLastPoint();
    }

    /**
     * The cell specific Focus Handler.
     */
    public class CellFocusHandler implements FocusListener {
        private void repaintAnchorCell() {

            final int rowCount = table.getRowCount();
            final int colCount = table.getColumnCount();
            final int anchorIndexV =
                table.getSelectionModel().getAnchorSelectionIndex();
            final int anchorIndexH =
                table.getColumnModel().getSelectionModel().
                getAnchorSelectionIndex();

            // Repaints only when both anchors lie inside the table. The whole anchor row is
            // repainted, so with 5 columns that is 5 cell rectangles.
            if (anchorIndexV >= 0 && anchorIndexV < rowCount &&
                    anchorIndexH >= 0 && anchorIndexH < colCount) {
                for (int i = 0; i < colCount; i++) {
                    Rectangle r = table.getCellRect(anchorIndexV, i, false);
                    table.repaint(r);
                }
            }

            return;

        }


        public void focusGained(final FocusEvent e) {
            repaintAnchorCell();
        }

        public void focusLost(final FocusEvent e) {
            repaintAnchorCell();
        }
    }

    /**
     * This helper class records the location (row & column)
     * of a matching cell.
     */
    class CellLocation {
        int row;
        int column;

        public CellLocation(final int row, final int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Intercept key strokes for the cell table.  Treat key strokes
     * as type ahead searches
     */
    private class CellTypeAheadHandler implements KeyListener {
        private long timeout = 1000L;
        private String prefix = "";
        private String typedText = "";
        private long lastKeyTime = 0;

        // ignore these
        public void keyPressed(final KeyEvent e) { }
        public void keyReleased(final KeyEvent e) { }

        public void keyTyped(final KeyEvent e) {
            // Typed keys are only handled while the table has rows, focus and is enabled. This
            // also keeps findNextMatch from being called with an empty row range.
            if (table == null
                    || table.getRowCount() <= 0
                    || !table.hasFocus()
                    || !table.isEnabled()) {
                return;
            }

            // Keys typed with Alt, Ctrl or Meta are left to shortcuts and key bindings.
            if ( e.isAltDown() ||
                    e.isControlDown() ||
                    e.isMetaDown()) {
                return;
            }

            // we've got a key to look for here in a valid table cell with no modifiers

            boolean startAtNextRow = false;

            int col = -1;
            // A search column of -1 means every column is searched, starting from the currently
            // selected column.
            if (-1 == cellTable.getSearchColumn()) {
                startAtNextRow = true;
                col = cellTable.getSelectedColumn();
            }

            // Allows a second pass from (0, 0), which reaches the starting-row cells that the
            // first pass skips to the left of its start column. It is cleared when the start had
            // to be reset to row 0, because the first pass already begins there.
            boolean canWrapSearch = true;

            final char keyChar = e.getKeyChar();

            final long time = e.getWhen();

            int startingRow = table.getSelectionModel().getLeadSelectionIndex();
            boolean startAtNextCol = false;
            // Keys typed less than timeout (1000 ms) apart extend the current search. lastKeyTime
            // starts at 0, so the first key always starts a new search.
            if (time - lastKeyTime < timeout) {
                typedText += keyChar;
                // Pressing the same single letter again keeps the one-letter prefix and moves on
                // to the next match. For example "a", "a" cycles through cells starting with "a",
                // while "a", "b" searches for "ab" and may match the current cell again.
                if ((prefix.length() == 1) && (keyChar == prefix.charAt(0))) {
                    // Subsequent same key presses move the
                    // keyboard focus to the
                    // next object that starts with the same
                    // letter.
                    startAtNextCol = true;
                } else {
                    prefix = typedText;
                }
            } else {
                startAtNextCol = true;
                typedText = "" + keyChar;
                prefix = typedText;
            }

            lastKeyTime = time;

            if (startAtNextCol == true) {
                // Without a search column the search moves one column right and goes to column 0
                // of the next row after the last column. With a search column, col is still -1
                // here, so the search always moves to the next row.
                if (startAtNextRow == true &&
                        col < cellTable.getColumnCount() - 1) {
                    col++;
                } else {
                    col = 0;
                    startingRow++;
                }
            }

            // A missing lead (-1), or an advance past the last row, restarts the search at row 0.
            // findNextMatch requires a start row in [0, rowCount).
            if (startingRow < 0 || startingRow >= table.getRowCount()) {
                startingRow = 0;
                canWrapSearch = false;
            }

            // col is -1 when a search column is set and no advance happened; clamping keeps it a
            // valid start column.
            if (col < 0 || col >= table.getColumnCount()) {
                col = 0;
            }

            CellLocation cell = findNextMatch(prefix, startingRow, col,
                                              Position.Bias.Forward);
            // A column of -1 marks a match found in the search column, so the whole row is
            // selected rather than a single cell.
            if ((cell.getRow() != -1) && (cell.getColumn() == -1)) {
                table.getSelectionModel().setSelectionInterval(cell.getRow(),
                        cell.getRow());
                scrollToRow(cell.getRow());
            } else if (cell.getColumn() != -1) {
                // We have found a match on the specified cell.
                cellTable.setCellSelection(cell.getRow(),
                                               cell.getColumn());
                scrollToRow(cell.getRow());
            } else if (canWrapSearch) {
                // None found after the selected item. Wrap back to the
                // beginning, and look for the
                // first one that would match.
                cell = findNextMatch(prefix, 0, 0, Position.Bias.Forward);
                if ((cell.getRow() != -1) && (cell.getColumn() == -1)) {
                    table.getSelectionModel().setSelectionInterval(cell.getRow(),
                            cell.getRow());
                    scrollToRow(cell.getRow());
                } else if (cell.getColumn() != -1) {
                    // We have found a match on the specified cell.
                    cellTable.setCellSelection(cell.getRow(),
                                                   cell.getColumn());
                    scrollToRow(cell.getRow());
                }
            }
        }

        public CellLocation findNextMatch(String prefix, final int from, int column,
                                          final Position.Bias bias) {
            final int max = table.getRowCount();

            if (prefix == null) {
                throw new IllegalArgumentException();
            }

            // Throws on an empty table too, since max is then 0.
            if (from < 0 || from >= max) {
                throw new IllegalArgumentException();
            }

            // Both the prefix and each cell text are upper-cased, so matching ignores case.
            prefix = prefix.toUpperCase();

            int start = from;
            final int increment = (bias == Position.Bias.Forward) ?
                                  1
                                  : -1;

            // When set, the search column is read directly from the model as a model column index.
            final int forceCol = cellTable.getSearchColumn();

            do {
                // if a search column is set, only that column is checked
                if (-1 != forceCol) {
                    // check the search column for the string
                    //
                    final Object value = table.getModel().
                                       getValueAt(start,
                                                  forceCol);
                    final String str =
                        (null == value) ? null : String.valueOf(value);

                    if ((null != str) &&
                            str.toUpperCase().startsWith(prefix)) {
                        return new CellLocation(start, -1);
                    }
                } else {
                    final int colCount = table.getModel().getColumnCount();

                    for (int i = column; i < colCount; i++) {
                        // check row
                        //
                        final Object value = table.getModel().
                                           getValueAt(start, i);
                        final String str =
                            (null == value) ? null : String.valueOf(value);

                        if ((null != str) &&
                                str.toUpperCase().startsWith(prefix)) {
                            return new CellLocation(start, i);
                        }
                    }
                    // Only the starting row is scanned from the given column; every later row is
                    // scanned from column 0. Columns left of the start column in the starting row
                    // are not reached in this pass.
                    column = 0;
                }

                // Steps to the next row and wraps at both ends; adding max keeps the value
                // non-negative when stepping backward. With max = 5, forward from 4 gives 0 and
                // backward from 0 gives (0 - 1 + 5) % 5 = 4. The loop ends on returning to from,
                // so every row is visited once.
                start = ((start + increment + max) % max);
            } while (start != from);

            return new CellLocation(-1, -1);
        }

        public void scrollToRow(final int row) {
            // updates by row
            //
            final int rowHeight = table.getRowHeight();
            // Assumes every row is getRowHeight() tall: with a height of 16, row 10 starts at y =
            // 160.
            final int top = rowHeight * row;

            // now calculate visible Rect and see whether we need a scroll
            //
            final Rectangle r = table.getVisibleRect();

            if ((top < r.getY()) ||
                    ((r.getY() + r.getHeight()) < (top + rowHeight))) {
                // need a scroll to force a move of the selected row into
                // the visible area
                //
                // fake the rectangle to force position of the row relative to
                // the midpoint of the visible area
                //
                final Rectangle show =
                    new Rectangle((int)r.getX(), top - (r.height / 2),
                                  (int)r.getWidth(), r.height);

                // The requested rectangle starts half a viewport above the row, so a row that is
                // out of view ends up near the middle. With a visible height of 200 and top = 160,
                // the rectangle spans y 60 to 260.
                table.scrollRectToVisible(show);
            }
        }
    }

    // DnD implementation
    //
    class CellDragHandler extends AutoscrollSupport {
        /**
         * These fields hold the one cell or row that drag-over selected temporarily. A column of
         * -1 means a row marker or no marker; a row of -1 means none.
         */
        int lastDragRow = -1;
        int lastDragColumn = -1;

        @Override
        protected void onEnter(final JComponent c) {
            // nothing
        }

        @Override
        protected void onExit(final JComponent c) {
            clearDragSelection();
        }

        @Override
        protected void onDrop(final JComponent c) {
            // always clear selected list after DnD
            //
            clearDragSelection();
        }

        /**
         * Removes only the temporary drag marker and leaves any selection the user made before the
         * drag.
         */
        private void clearDragSelection() {
            // unselect the old marker
            //
            if (-1 != lastDragColumn) {
                cellTable.removeCellSelection(lastDragRow,
                                               lastDragColumn);
                lastDragColumn = -1;
            } else {
                if (-1 < lastDragRow) {
                    // The row count is checked first because rows may have been removed since the
                    // marker was set.
                    if (cellTable.getRowCount() > lastDragRow) {
                        try {
                            cellTable.removeRowSelectionInterval(lastDragRow,
                                                                 lastDragRow);
                        } catch (IllegalArgumentException iae) {
                            DebugLog.log(" IllegalArgumentException when deselect occur during D&D",DebugLog.ErrorLevel.INFO,false);
                        }
                    }
                }
            }

            lastDragRow = -1;
        }

        private void updateDragSelection(final Point p) {
            final int row = cellTable.rowAtPoint(p);

            // cancel the current selection model before setting dnd selection
            //
            cellTable.setCellSelectionAdjusting(false);
            // Cell mode keeps a single marked cell; row mode keeps a single marked row.
            if (true == cellTable.getCellSelectionEnabled()) {
                final int col = cellTable.columnAtPoint(p);

                // With selectOnDrag off, the selection collapses to the hovered cell or row and no
                // marker is kept, so exit and drop leave it selected.
                if (selectOnDrag) {
                    // add, if the cell is not already selected
                    //
                    if (false == cellTable.isCellSelected(row, col)) {
                        // not currently selected, add it
                        //
                        if ((row != lastDragRow) || (col != lastDragColumn)) {
                            clearDragSelection();
                        }

                        // update the locals
                        //
                        lastDragRow = row;
                        lastDragColumn = col;

                        // A cell is only added, and remembered, when it was not already selected.
                        // Selections made before the drag are therefore never recorded and never
                        // cleared by the drag.
                        cellTable.addCellSelection(row, col);
                    }
                } else {
                    // we are collapsing the selection to one cell.
                    cellTable.setCellSelection(row, col);
                }
            } else {
                if (selectOnDrag) {
                    // add if not already selected
                    //
                    if (false == cellTable.isRowSelected(row)) {
                        // currently not selected
                        //
                        if (row != lastDragRow) {
                            clearDragSelection();
                        }

                        lastDragRow = row;

                        if (row >= 0) {
                            cellTable.addRowSelectionInterval(row, row);
                        }
                    }
                } else {
                    // we are collapsing the selection to one row.
                    //
                    if (row >= 0) {
                        cellTable.setRowSelectionInterval(row, row);
                    }
                }
            }
        }

        @Override
        protected void onDragOver(final JComponent c, final Point p) {
            // update the selection model
            //
            updateDragSelection(p);

            // for any empty section - clear
            //
            if ((null != c) && (c instanceof JViewport)) {
                final JViewport jv = (JViewport)c;
                final Component[] cps = jv.getComponents();

                for (int i = 0; i < cps.length; i++) {
                    final Component sc = cps[i];

                    if ((null != sc) && (sc instanceof JTable)) {
                        // check - is the mouse over a null region
                        //
                        clearEmptySelection((JTable)sc, p);
                    }
                }
            }
        }

        /**
         * Over an area with no row or column, the whole table selection is cleared, including
         * selections made before the drag.
         */
        private void clearEmptySelection(final JTable table, final Point p) {
            // now find the current row & column values
            final int row = table.rowAtPoint(p);
            final int col = table.columnAtPoint(p);

            if ((row < 0) || (col < 0)) {
                // deselect all - this is an empty cell
                //
                table.clearSelection();
            }
        }
    }

    /**
     * Drag gesture recognition that only applies when dragging is enabled
     * on the cell table.
     */
    class CellDragGestureHandler extends DragGestureHandler {
        @Override
        protected boolean isDragGesture(final MouseEvent e) {
            // A gesture is reported only when the base test passes and dragging is enabled on the
            // table, so a press on the selected cells drags them as one on any other cell does.
            if (false == super.isDragGesture(e)) {
                return false;
            }
            return cellTable.getDragEnabled();
        }
    }

    public class CellMouseHandler
        extends BasicTableUI.MouseInputHandler {
        /**
         * Set by mouseDragged; on the Mac it stops the release from running a second selection.
         */
        private boolean dragging;

        // Widget in most recent editable cell
        private Component dispatchTarget;

        // finds the component of the editor below the mouse, so events can
        // be dispatched to it
        private void updateEditorComponent(final MouseEvent e) {

            final Component editor = table.getEditorComponent();
            final Point editPt = e.getPoint();
            final Point pt = SwingUtilities.convertPoint(table, editPt, editor);
            // The deepest editor widget under the press. It is remembered so that the release is
            // sent to the same widget, and cleared after the release on the non-Mac path.
            dispatchTarget = SwingUtilities.getDeepestComponentAt(editor, pt.x, pt.y);

        }

        private boolean dispatchToEditor(final MouseEvent src) {

            if (dispatchTarget != null && table.isEditing()) {
                final MouseEvent dst =
                    SwingUtilities.convertMouseEvent(table,
                                                     src,
                                                     dispatchTarget);

                dispatchTarget.dispatchEvent(dst);

                return true;
            }

            return false;
        }


        /**
         * Set the cell selection state for the cell to coincide with the DnD target
         */
        public void setSelectionState(final boolean enabled) {
            cellTable.setCellSelectionAdjusting(enabled);
        }

        /**
         * Routine to short-circuit processing; returns true if the event
         * has already been consumed or the table is disabled
         * @return true if processing should stop here
         */
        private boolean shouldIgnore(final MouseEvent e) {
            if (e.isConsumed() || !table.isEnabled()) {
                return true;
            }

            return false;
        }

        /**
         * Invoked when the mouse has been pressed on the cell
         * table
         *
         * @param e
         *            the mouse mouseEvent to be processed from the event queue
         */
        void handlePress(final MouseEvent e) {

            if (shouldIgnore(e)) {
                return;
            }


            final Point p = e.getPoint();

            final int row = table.rowAtPoint(p);
            final int column = table.columnAtPoint(p);

            if (column == -1 || row == -1) {
                return;
            }

            final boolean isEditing = table.editCellAt(row, column, e);

            if (isEditing) {

                final boolean isSelectedHit =
                    isPointSelected(p);

                final int rowSelected = table.getSelectedRowCount();
                // A press on a selected cell within a multi-row selection leaves the editor
                // untouched, so the selection survives for dragging.
                if (isSelectedHit && rowSelected > 1) {
                    return;
                }
                else {
                    updateEditorComponent(e);
                    dispatchToEditor(e);
                }
            }

            else if (table.isRequestFocusEnabled()) {
                // Focus is requested only when no editor took the press.
                table.requestFocus();
            }

            // If 'row' is not selected, then the next chunk selects it
            //
            final CellEditor editor = table.getCellEditor();

            // A cell editor can veto changing the selection for this event.
            if (editor == null || editor.shouldSelectCell(e)) {

                // handlePress runs on both press and release. A press marks the selection as
                // adjusting; the release clears that and applies the selection.
                final boolean adjusting = e.getID() == MouseEvent.MOUSE_PRESSED;

                // use special selection interface
                //
                setSelectionState(adjusting);

                final boolean extend = e.isShiftDown();
                final boolean isPopup = e.isPopupTrigger();
                final boolean toggle = DesktopSupport.isMenuShortcutDown(e);


                //
                // look for a cell hit from the point click
                //
                final boolean isSelectedHit =
                    cellTable.isPathSelected(e.getPoint());

                // if the cell is already selected and the selection is being
                // extended (ctrl/shift hit) then ignore the hit, so the
                // selection can be dragged. otherwise, treat the click normally.

                if ((toggle || extend) && isSelectedHit) {
                    return;
                }


                // Selection normally changes on release. Outside Windows the popup trigger arrives
                // on the press, so the selection is applied at once, before the menu opens.
                if (false == adjusting) {
                    // update on mouse release
                    //
                    selectFromEvent(e);
                } else {
                    // popup trigger on a press outside Windows
                    //
                    if ((false == DesktopSupport.isWindows()) &&
                            (true == isPopup)) {
                        // if shift or ctrl key hit, then extends or ignores the selection
                        // based on the key
                        //
                        selectFromEvent(e);
                        return;
                    }
                }
            }
        }

        /**
         * Process mouse press events on the table
         */
        @Override
        public void mousePressed(final MouseEvent e) {
            if (e.isConsumed()) {
                return;
            }

            handlePress(e);
        }

        /**
         * Process mouse drag on the table
         *
         * @param e
         *            the mouse mouseEvent to be processed from the event queue
         */
        @Override
        public void mouseDragged(final MouseEvent e) {
            dragging = true;

            int row = 0;
            int column = 0;

            final Point p = e.getPoint();
            row = table.rowAtPoint(p);
            column = table.columnAtPoint(p);

            // The cell under the pointer is scrolled into view only when it lies inside the table.
            if (true == cellTable.getAutoscrolls()) {
                final Rectangle cellRect = cellTable.getCellRect(row, column, false);

                if (cellRect != null && column != -1 && row != -1) {
                    cellTable.scrollRectToVisible(cellRect);
                }
            }

            final boolean isSelectedHit = isPointSelected(p);

            // This can call for change selection
            if ((-1 != row) && (-1 != column)) {
                // A plain drag over an unselected cell replaces the selection with that cell.
                // Dragging over a selected cell, or with a modifier held, leaves the selection
                // alone for drag and drop.
                if ((false == isSelectedHit) &&
                        (false == DesktopSupport.isMenuShortcutDown(e)) &&
                        (false == e.isShiftDown()) &&
                        (false == cellTable.isPathSelected(e.getPoint()))) {
                    // I did not hit a selected object, so just update the selection by the
                    // usual interface
                    //
                    table.changeSelection(row, column, false, false);
                }
            }
        }

        /**
         * Mouse release event at end of cell drag or simple select
         */
        @Override
        public void mouseReleased(final MouseEvent e) {
            // short-circuit processing (returns true if event should be
            // ignored)
            if (shouldIgnore(e)) {
                return;
            }


            // -- This is Macintosh version of CellTable mouse event handling --

            if (true == DesktopSupport.isMac()) {
                // On the Mac the release selects only when no drag happened since the press,
                // because a drag already changed the selection.
                if (dragging) {
                    dragging = false;
                } else {
                    handlePress(e);
                }

                return;
            }

            // -- This is PC version of CellTable mouse event handling --
            dispatchToEditor(e);

            // The release goes to the same editor widget that got the press before the target is
            // forgotten.
            dispatchTarget = null;

            final Point p = e.getPoint();

            final int row = table.rowAtPoint(p);
            final int column = table.columnAtPoint(p);

            final boolean isSelectedHit = isPointSelected(p);

            // a popup trigger on a selected cell keeps the current selection
            //
            final boolean hidePopup = ((false == e.isPopupTrigger()) || (false == isSelectedHit));
            // A popup trigger on a selected cell keeps the selection for the menu. An active
            // extension also suppresses selection changes on release.
            if ((-1 != row) && (-1 != column)
                    && (null == extension || false == extension.isActive()) && hidePopup) {
                handlePress(e);
            }
        }

        private boolean isPointSelected(final Point p) {
            final int row = table.rowAtPoint(p);
            final int column = table.columnAtPoint(p);
            boolean isSelected = false;

            // In row mode, any cell in a selected row counts as selected.
            if (table.getCellSelectionEnabled()) {
                isSelected = table.isCellSelected(row, column);
            } else {
                isSelected = table.isRowSelected(row);
            }

            return isSelected;
        }

        /**
         * Selects a cell or row based on current event, unless it is a popup
         * trigger on an already selected cell. CTRL and SHIFT keys toggle or
         * extend the selection.
         */
        private void selectFromEvent(final MouseEvent e) {
            final int row = table.rowAtPoint(e.getPoint());
            final int column = table.columnAtPoint(e.getPoint());

            final boolean extend = e.isShiftDown();
            final boolean isPopup = e.isPopupTrigger();
            final boolean toggle = DesktopSupport.isMenuShortcutDown(e);

            final Point p = e.getPoint();

            // Passing !toggle && extend makes a Ctrl/Cmd+Shift click toggle rather than extend.
            if (false == isPopup || !isPointSelected(p)) {
                // the point is not selected, so it is alright to force a change in the selection
                // we do need to be concerned about shift and or ctrl keys though
                //
                table.changeSelection(row, column, toggle, !toggle && extend);
            }
        }
    }
}
