package qnext.external.services.table.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * The selected cells of a table: one row selection model per model column.
 */
public class SelectionModelHelper {

	private final List models = new ArrayList();

	public ListSelectionModel getSelectionModel(int column) {
		while (models.size() <= column) {
			models.add(new DefaultListSelectionModel());
		}
		return (ListSelectionModel) models.get(column);
	}

	public boolean isCellSelected(int row, int column) {
		return getSelectionModel(column).isSelectedIndex(row);
	}

	public void addCell(int row, int column) {
		getSelectionModel(column).addSelectionInterval(row, row);
	}

	public void removeCell(int row, int column) {
		getSelectionModel(column).removeSelectionInterval(row, row);
	}

	/** Selects the cell alone in its column. */
	public void selectCell(int row, int column) {
		getSelectionModel(column).setSelectionInterval(row, row);
	}

	/** Selects the cells of the column from the anchor row to the row. */
	public void extendCellRange(int anchor, int row, int column) {
		getSelectionModel(column).setSelectionInterval(anchor, row);
	}

	public void clearCells() {
		for (int i = 0; i < models.size(); i++) {
			((ListSelectionModel) models.get(i)).clearSelection();
		}
	}
}
