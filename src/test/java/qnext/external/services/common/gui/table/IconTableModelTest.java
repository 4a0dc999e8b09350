/*
 * Drives an IconTableModel subclass with one Name column through adding, inserting, sorting,
 * clearing the sort and removing rows. It checks that row ids still find their rows as their shown
 * positions change. It also checks that updateRow refuses a row with too many cells or an unknown
 * id and leaves the old row in place.
 */
package qnext.external.services.common.gui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import qnext.external.services.common.gui.table.header.ColumnComparator;
import qnext.external.services.common.gui.table.model.CellItem;
import qnext.external.services.common.gui.table.model.ColumnSpec;
import qnext.external.services.common.gui.table.model.TransferException;

public class IconTableModelTest {

	/**
	 * Each Row holds its name as its only cell.
	 */
	private static class Row extends CellItem {
		Row(String name) {
			super(name);
			addCell(name);
		}
	}

	private static class NameModel extends IconTableModel {
		NameModel() {
			columnSpecs.add(new ColumnSpec("Name", String.class));
			// The comparator compares the cells at sortColumn as strings and negates the result
			// when ascending is false. Both fields are read from the model at compare time.
			comparator = new ColumnComparator() {
				public int compare(Object a, Object b) {
					int order = ((String) ((CellItem) a).getCell(sortColumn)).compareTo((String) ((CellItem) b).getCell(sortColumn));
					return ascending ? order : -order;
				}
			};
		}
	}

	@Test
	public void rowsAreFoundByIdWhereverTheyAreShown() throws Exception {
		NameModel model = new NameModel();
		long b = model.addRow(new Row("b"), 0);
		long c = model.addRow(new Row("c"), 0);
		long a = model.insertRow(new Row("a"), 1);
		assertEquals("a", model.getValueAt(1, 0));

		// A descending sort shows c, b, a. So a's id maps to row 2 and b's item is the one at row
		// 1.
		model.setSortAscending(0, false);
		assertEquals("c", model.getValueAt(0, 0));
		assertEquals(2, model.getRowIndex(a));
		assertSame(model.getItemAt(1), model.findItem(b));

		// With the sort cleared the order is b, a, c again: b at row 0 and c at row 2.
		model.clearSort();
		assertEquals(0, model.getRowIndex(b));
		assertEquals(2, model.getRowIndex(c));

		// removeRows(0, 1) drops b, so its id no longer finds an item and a moves up to row 0.
		model.removeRows(0, 1);
		assertNull(model.findItem(b));
		assertEquals(0, model.getRowIndex(a));
	}

	@Test
	public void aRowThatDoesNotFitTheColumnsIsRefused() throws Exception {
		NameModel model = new NameModel();
		long id = model.addRow(new Row("a"), 0);
		CellItem wide = new Row("x");
		wide.addCell("y");
		try {
			// The replacement has two cells against one column, so updateRow throws
			// TransferException and row 0 still shows a.
			model.updateRow(id, wide, 0);
			fail();
		} catch (TransferException expected) {
		}
		assertEquals("a", model.getValueAt(0, 0));
		try {
			// Only one id was handed out by this model, so id + 1 names no row and the update is
			// refused as well.
			model.updateRow(id + 1, new Row("z"), 0);
			fail();
		} catch (TransferException expected) {
		}
	}
}
