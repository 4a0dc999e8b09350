package qnext.external.services.common.gui.table.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.external.services.common.gui.table.IconTableModel;
import qnext.external.services.common.gui.table.enhanced.EnhancedTable;
import qnext.external.services.common.gui.table.multitypetablemodel.TableRow;

/**
 * A table model of rows (TableRow), one value per column. A subclass adds its columns and sets
 * the comparator that header clicks sort by; while sorted the rows keep the order of the sort and
 * the model is locked against moves. Which rows are selected is kept, by row id, in the selection
 * state of the table the model is bound to. It is an IconTableModel of its own rows and columns, so
 * that its indexed cells are drawn with the icons it is given.
 */
public abstract class RowTableModel extends IconTableModel
{
	/** The column specifications (ColumnSpec), in column order. */
	protected final List columns = columnSpecs;

	private final List rows = new ArrayList();
	/** The rows in the order they were put in, while the model is sorted. */
	private final List order = new ArrayList();
	private boolean sorted;
	private EnhancedTable table;

	public void bindTable(EnhancedTable table)
	{
		this.table = table;
	}

	public synchronized int getRowCount()
	{
		return rows.size();
	}

	public synchronized TableRow getRow(int row)
	{
		return (TableRow) rows.get(row);
	}

	public synchronized Object getValueAt(int row, int column)
	{
		return getRow(row).getValue(column);
	}

	public Object getCellValue(int row, int column)
	{
		return getValueAt(row, column);
	}

	public synchronized void setCellValue(Object value, int row, int column) throws TableException
	{
		if (row < 0 || row >= rows.size() || column < 0 || column >= columns.size())
			throw new TableException("No cell at row " + row + ", column " + column);
		getRow(row).setValue(column, value);
	}

	/** Puts the row in at the index (clamped to the rows there are); a sorted model sorts it in. */
	public void insertRow(TableRow row, int index) throws TableException
	{
		if (row.getValueCount() != columns.size())
			throw new TableException("The row has " + row.getValueCount() + " values, the table " + columns.size() + " columns");
		synchronized (this)
		{
			rows.add(Math.max(0, Math.min(index, rows.size())), row);
			if (sorted)
			{
				order.add(row);
				Collections.sort(rows, comparator);
			}
		}
		fireTableDataChanged();
	}

	public void removeRow(int index)
	{
		synchronized (this)
		{
			order.remove(rows.remove(index));
		}
		fireTableRowsDeleted(index, index);
	}

	/** Puts the row in place of the one at the index. */
	public void refreshRow(TableRow row, int index)
	{
		synchronized (this)
		{
			Object old = rows.set(index, row);
			int at = order.indexOf(old);
			if (-1 != at)
				order.set(at, row);
		}
		fireTableRowsUpdated(index, index);
	}

	public void notifyReset()
	{
		fireTableDataChanged();
	}

	/** True while the rows are sorted: their places then follow the sort, not moves. */
	public boolean isLocked()
	{
		return sorted;
	}

	public boolean isRowSelected(TableRow row)
	{
		return null != table && table.getSelectionState().contains(row.getId());
	}

	public void setRowSelected(TableRow row, boolean selected)
	{
		if (null == table)
			return;
		if (selected)
			table.getSelectionState().add(row.getId());
		else
			table.getSelectionState().remove(row.getId());
	}

	public void setSortAscending(int columnIndex, boolean ascending)
	{
		if (null == comparator)
			return;
		synchronized (this)
		{
			if (false == sorted)
			{
				order.clear();
				order.addAll(rows);
			}
			comparator.setSortColumn(columnIndex);
			comparator.setAscending(ascending);
			Collections.sort(rows, comparator);
			sorted = true;
		}
		fireTableDataChanged();
	}

	/** Shows the rows in the order they were put in again. */
	public void clearSort()
	{
		synchronized (this)
		{
			if (sorted)
			{
				rows.clear();
				rows.addAll(order);
				order.clear();
			}
			sorted = false;
		}
		fireTableDataChanged();
	}
}
