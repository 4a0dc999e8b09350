package qnext.external.services.common.gui.table.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of an {@link qnext.external.services.common.gui.table.IconTableModel}: its cells in
 * column order, the data the row stands for, and the id the model gives it.
 */
public class CellItem {

	private final List cells = new ArrayList();
	private final Object data;
	private long id;

	public CellItem(Object data) {
		this.data = data;
	}

	/** Adds the cell of the next column. */
	public void addCell(Object cell) {
		cells.add(cell);
	}

	/** Replaces the cell of the column. */
	public void setCell(int column, Object cell) {
		cells.set(column, cell);
	}

	/** The cell of the column, or null when the row has none there. */
	public Object getCell(int column) {
		return (column >= 0 && column < cells.size()) ? cells.get(column) : null;
	}

	public int getCellCount() {
		return cells.size();
	}

	public Object getData() {
		return data;
	}

	/** True for the rows the model keeps apart from the others (its queue). */
	public boolean isSelected() {
		return false;
	}

	/** The id the model gave the row. */
	public long getId() {
		return id;
	}

	/** The id the model finds the row by; the same as getId(). */
	public long getKey() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
