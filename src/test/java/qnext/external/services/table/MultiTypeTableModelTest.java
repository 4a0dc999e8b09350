/*
 * Builds a two-column model, with a String name and an Integer move count, and a comparator on the
 * sort column. It checks that setCell rejects a value of the wrong class and leaves the cell as it
 * was. It also checks that a row added during an ascending sort lands in its sorted place, and
 * that clearSort brings back the insertion order.
 */
package qnext.external.services.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

import qnext.external.services.common.gui.table.header.ColumnComparator;

/**
 * The typed rows of MultiTypeTableModel: a cell of the wrong class is refused, and while a sort
 * is active new rows take their sorted place until clearSort brings back the insertion order.
 */
public class MultiTypeTableModelTest {

	private static RowData row(String name, Integer moves) {
		RowData row = new RowData(null);
		// Cells are added in column order, name first and moves second, matching the ColumnInfo
		// classes.
		row.add(name);
		row.add(moves);
		return row;
	}

	private static MultiTypeTableModel model() {
		Vector columns = new Vector();
		columns.add(new ColumnInfo("Player", String.class));
		columns.add(new ColumnInfo("Moves", Integer.class));
		MultiTypeTableModel model = new MultiTypeTableModel(columns);
		model.comparator = new ColumnComparator() {
			public int compare(Object a, Object b) {
				// Reads the sortColumn and ascending fields of ColumnComparator and negates the
				// result for descending order; the cells must be Comparable.
				int result = ((Comparable) ((RowData) a).get(sortColumn)).compareTo(((RowData) b).get(sortColumn));
				return ascending ? result : -result;
			}
		};
		return model;
	}

	@Test
	public void cellOfTheWrongClassIsRefused() throws TypeMismatchException {
		MultiTypeTableModel model = model();
		model.addRow(row("black", Integer.valueOf(12)));
		try {
			model.setCell("twelve", 0, 1);
			fail("a String was accepted in the Integer column");
		} catch (TypeMismatchException expected) {
		}
		// The refused value left the stored 12 in place.
		assertEquals(Integer.valueOf(12), model.getCell(0, 1));
	}

	@Test
	public void activeSortPlacesNewRowsUntilCleared() throws TypeMismatchException {
		MultiTypeTableModel model = model();
		model.addRow(row("black", Integer.valueOf(30)));
		model.addRow(row("white", Integer.valueOf(10)));
		model.sortBy(1, true);
		// With the rows sorted by moves as 10 and 30, the new 20 goes between them at index 1.
		// addRow returns the id that indexOfId looks up.
		long id = model.addRow(row("observer", Integer.valueOf(20)));

		assertEquals(Integer.valueOf(10), model.getCell(0, 1));
		assertEquals(Integer.valueOf(20), model.getCell(1, 1));
		assertEquals(1, model.indexOfId(id));

		model.clearSort();
		// Insertion order again: black, white, observer.
		assertEquals("black", model.getCell(0, 0));
		assertEquals("observer", model.getCell(2, 0));
	}
}
