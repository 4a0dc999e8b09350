package qnext.external.services.common.gui.table;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import qnext.external.services.common.gui.table.header.ColumnComparator;
import qnext.external.services.common.gui.table.header.SortableModel;
import qnext.external.services.common.gui.table.model.CellItem;
import qnext.external.services.common.gui.table.model.ColumnSpec;
import qnext.external.services.common.gui.table.model.TransferException;

/**
 * A table of {@link CellItem} rows under {@link ColumnSpec} columns. Each row gets an id when it
 * is put in, by which it is found again; the icons are those that the indexed cells name by
 * number. The rows can be sorted by a column through the comparator, and clearSort shows them
 * again in the order they had before sorting (rows put in while sorted come after those). The
 * rows whose isSelected() is true are also kept in queueItems, the others in listItems.
 */
public class IconTableModel extends AbstractTableModel implements SortableModel {

	protected final List columnSpecs = new ArrayList();
	/** The rows as they are shown. */
	protected final List rowItems = new ArrayList();
	protected final List queueItems = new ArrayList();
	protected final List listItems = new ArrayList();
	protected ColumnComparator comparator;

	/** The rows in their unsorted order. */
	private final List order = new ArrayList();
	private boolean sorted;
	private final List icons = new ArrayList();
	private JTable table;
	private long nextId = 1;

	/** Shows the model in the table, which selectRow then selects in. */
	public void install(JTable table) {
		this.table = table;
		if (table.getModel() != this) {
			table.setModel(this);
		}
	}

	public synchronized void setIcons(Vector icons) {
		this.icons.clear();
		this.icons.addAll(icons);
	}

	/** The icon of the index, or null. */
	public synchronized Icon getIcon(int index) {
		return (index >= 0 && index < icons.size()) ? (Icon) icons.get(index) : null;
	}

	public int getColumnCount() {
		return columnSpecs.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnHeaderText(new Integer(column));
	}

	/** The header text of the column: the name of its spec. */
	protected String columnHeaderText(Integer column) {
		return ((ColumnSpec) columnSpecs.get(column.intValue())).getName();
	}

	@Override
	public Class getColumnClass(int column) {
		return ((ColumnSpec) columnSpecs.get(column)).getCellClass();
	}

	public synchronized int getRowCount() {
		return rowItems.size();
	}

	public synchronized Object getValueAt(int row, int column) {
		return getCellAt(row, column);
	}

	/** The row shown at the index, or null. */
	public synchronized CellItem getItemAt(int row) {
		return (row >= 0 && row < rowItems.size()) ? (CellItem) rowItems.get(row) : null;
	}

	/** The row of the id, or null. */
	public synchronized CellItem findItem(long id) {
		int row = getRowIndex(id);
		return (row < 0) ? null : (CellItem) rowItems.get(row);
	}

	/** The index the row of the id is shown at, or -1. */
	public synchronized int getRowIndex(long id) {
		for (int i = 0; i < rowItems.size(); i++) {
			if (((CellItem) rowItems.get(i)).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	public synchronized Object getCellAt(int row, int column) {
		CellItem item = getItemAt(row);
		return (null == item) ? null : item.getCell(column);
	}

	public synchronized Object getCellById(long id, int column) {
		CellItem item = findItem(id);
		return (null == item) ? null : item.getCell(column);
	}

	/** Adds the row at the end, whatever the position or state the caller gives; returns its id. */
	public long addRow(CellItem item, int row) throws TransferException {
		int index;
		synchronized (this) {
			index = put(item, rowItems.size(), nextId++);
		}
		fireTableRowsInserted(index, index);
		return item.getId();
	}

	/** Inserts the row at the index (at the end when the index is past the last row); returns its id. */
	public long insertRow(CellItem item, int row) throws TransferException {
		int index;
		synchronized (this) {
			index = put(item, row, nextId++);
		}
		fireTableRowsInserted(index, index);
		return item.getId();
	}

	/** Puts the item in place of the row of the id, keeping the id; the state is the caller's. */
	public void updateRow(long id, CellItem item, int state) throws TransferException {
		int index;
		synchronized (this) {
			index = getRowIndex(id);
			if (index < 0) {
				throw new TransferException("No row " + id);
			}
			replace(index, item, id);
		}
		fireTableRowsUpdated(index, index);
	}

	/** As updateRow; a row of an id the table does not hold is added at the end. */
	public void replaceRow(long id, CellItem item, int state) throws TransferException {
		int index;
		synchronized (this) {
			index = getRowIndex(id);
			if (index >= 0) {
				replace(index, item, id);
			}
		}
		if (index >= 0) {
			fireTableRowsUpdated(index, index);
		} else {
			synchronized (this) {
				index = put(item, rowItems.size(), id);
			}
			fireTableRowsInserted(index, index);
		}
	}

	/** Removes count rows from the index on. */
	public void removeRows(int start, int count) {
		int end;
		synchronized (this) {
			end = Math.min(start + count, rowItems.size()) - 1;
			for (int i = end; i >= start; i--) {
				remove(i);
			}
		}
		if (end >= start) {
			fireTableRowsDeleted(start, end);
		}
	}

	public void clear() {
		synchronized (this) {
			rowItems.clear();
			order.clear();
			sorted = false;
			queueItems.clear();
			listItems.clear();
		}
		fireTableDataChanged();
	}

	/** Selects the row in the installed table and scrolls it into view. */
	public void selectRow(int row) {
		if (null != table && row >= 0 && row < getRowCount()) {
			table.getSelectionModel().setSelectionInterval(row, row);
			Rectangle cell = table.getCellRect(row, 0, true);
			table.scrollRectToVisible(cell);
		}
	}

	public void setSortAscending(int columnIndex, boolean ascending) {
		if (null == comparator) {
			return;
		}
		synchronized (this) {
			comparator.setSortColumn(columnIndex);
			comparator.setAscending(ascending);
			Collections.sort(rowItems, comparator);
			sorted = true;
		}
		fireTableDataChanged();
	}

	/** Shows the rows in their unsorted order again. */
	public void clearSort() {
		synchronized (this) {
			rowItems.clear();
			rowItems.addAll(order);
			sorted = false;
		}
		fireTableDataChanged();
	}

	private void check(CellItem item) throws TransferException {
		if (item.getCellCount() != columnSpecs.size()) {
			throw new TransferException("The row has " + item.getCellCount() + " cells, the table " + columnSpecs.size()
					+ " columns");
		}
	}

	private int put(CellItem item, int row, long id) throws TransferException {
		check(item);
		item.setId(id);
		int index = Math.max(0, Math.min(row, rowItems.size()));
		rowItems.add(index, item);
		if (sorted) {
			order.add(item);
		} else {
			order.add(index, item);
		}
		(item.isSelected() ? queueItems : listItems).add(item);
		return index;
	}

	private void replace(int index, CellItem item, long id) throws TransferException {
		check(item);
		item.setId(id);
		Object old = rowItems.set(index, item);
		order.set(order.indexOf(old), item);
		queueItems.remove(old);
		listItems.remove(old);
		(item.isSelected() ? queueItems : listItems).add(item);
	}

	private void remove(int index) {
		Object item = rowItems.remove(index);
		order.remove(item);
		queueItems.remove(item);
		listItems.remove(item);
	}
}
