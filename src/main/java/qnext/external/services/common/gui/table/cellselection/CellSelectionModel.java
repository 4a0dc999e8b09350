package qnext.external.services.common.gui.table.cellselection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * The selected cells of a table: one row selection model per model column.
 */
public class CellSelectionModel {

	private final List columns = new ArrayList();

	public ListSelectionModel getColumnSelectionModel(int column) {
		while (columns.size() <= column) {
			columns.add(new DefaultListSelectionModel());
		}
		return (ListSelectionModel) columns.get(column);
	}

	public boolean isSelected(int row, int column) {
		return getColumnSelectionModel(column).isSelectedIndex(row);
	}

	public void addSelection(int row, int column) {
		getColumnSelectionModel(column).addSelectionInterval(row, row);
	}

	public void removeSelection(int row, int column) {
		getColumnSelectionModel(column).removeSelectionInterval(row, row);
	}

	/** Selects the cell alone in its column. */
	public void setSelection(int row, int column) {
		getColumnSelectionModel(column).setSelectionInterval(row, row);
	}

	/** Selects the cells of the column from the anchor row to the row. */
	public void extendSelection(int anchor, int row, int column) {
		getColumnSelectionModel(column).setSelectionInterval(anchor, row);
	}

	public void clearSelection() {
		for (int i = 0; i < columns.size(); i++) {
			((ListSelectionModel) columns.get(i)).clearSelection();
		}
	}
}
