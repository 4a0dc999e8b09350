package qnext.external.services.table.ui;

import java.awt.Font;
import java.awt.Point;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;

/**
 * A table shown in place of a skin's table: it takes the skin table's place in its scroll pane,
 * so the scroll pane and its look stay the skin's.
 */
public class SelectionTable extends JTable {

	private final JTable host;
	private final SelectionModelHelper selectionHelper = new SelectionModelHelper();
	private boolean dropSelecting;

	public SelectionTable(ListSelectionModel selectionModel, JTable host) {
		this.host = host;
		if (null != selectionModel) {
			setSelectionModel(selectionModel);
		}
	}

	/** A table in place of the host table, in the given font. */
	public static SelectionTable create(JTable host, Font style) {
		SelectionTable table = new SelectionTable(null, host);
		table.setFont(style);
		table.setForeground(host.getForeground());
		table.initialize();
		return table;
	}

	/** Scrolls the table to its last row. */
	public static void scrollToEnd(JTable table) {
		int last = table.getRowCount() - 1;
		if (last >= 0) {
			table.scrollRectToVisible(table.getCellRect(last, 0, true));
		}
	}

	public SelectionModelHelper getSelectionHelper() {
		return selectionHelper;
	}

	/** The column that typing searches, or -1 for the columns of the selected cell's row. */
	public int getTypeAheadColumn() {
		return -1;
	}

	/** In cell selection the cells of the selection helper are the selected ones. */
	public boolean isCellSelected(int row, int column) {
		if (!getCellSelectionEnabled()) {
			return super.isCellSelected(row, column);
		}
		return selectionHelper.isCellSelected(row, convertColumnIndexToModel(column));
	}

	/** Selects the cell alone. */
	public void selectCell(int row, int column) {
		selectionHelper.clearCells();
		selectionHelper.selectCell(row, convertColumnIndexToModel(column));
		repaint();
	}

	public void addCellSelection(int row, int column) {
		selectionHelper.addCell(row, convertColumnIndexToModel(column));
		repaint();
	}

	public void deselectCell(int row, int column) {
		selectionHelper.removeCell(row, convertColumnIndexToModel(column));
		repaint();
	}

	/** Whether the selection follows a drop under way. */
	public void setDropSelecting(boolean dropSelecting) {
		this.dropSelecting = dropSelecting;
	}

	/** True when the point lies on a selected cell, where a drag starts from the selection. */
	public boolean isPointInDragSelection(Point point) {
		int row = rowAtPoint(point), column = columnAtPoint(point);
		return row >= 0 && column >= 0 && isCellSelected(row, column);
	}

	/** Takes the host table's place in its scroll pane. */
	public void initialize() {
		((JViewport) host.getParent()).setView(this);
		// its header goes into the scroll pane now, also when the panel is not shown yet
		configureEnclosingScrollPane();
	}

	/** Gives the place back to the host table. */
	public void close() {
		if (getParent() instanceof JViewport) {
			((JViewport) getParent()).setView(host);
		}
	}
}
