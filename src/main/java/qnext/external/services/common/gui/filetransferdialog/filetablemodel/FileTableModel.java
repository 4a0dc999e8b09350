package qnext.external.services.common.gui.filetransferdialog.filetablemodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.multitypetablemodel.TableRow;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.SkinAPI;

/**
 * The file transfer table: one {@link FileTableRow} per transfer, found by its transfer id and
 * updated in place as the transfer goes on. Its tables attach to it while they show it; a click on
 * a column sorts the rows by it, the next click the other way.
 */
public class FileTableModel extends AbstractTableModel implements Disposable {

	private static final String[] COLUMNS = { "Name", "Path", "Size", "Progress", "Speed", "Direction" };

	protected final SkinAPI skin;
	private final List rows = new ArrayList();
	private final List tables = new ArrayList();
	private Vector rowData;
	private int sortColumn = -1;
	private boolean ascending;

	public FileTableModel(SkinAPI skin) {
		this.skin = skin;
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public synchronized int getRowCount() {
		return rows.size();
	}

	public synchronized Object getValueAt(int row, int column) {
		return ((FileTableRow) rows.get(row)).getValue(column);
	}

	public synchronized Object getRowObject(int index) {
		return (index >= 0 && index < rows.size()) ? rows.get(index) : null;
	}

	public synchronized int indexOf(long transferId) {
		for (int i = 0; i < rows.size(); i++) {
			if (((FileTableRow) rows.get(i)).getTransferId() == transferId) {
				return i;
			}
		}
		return -1;
	}

	public void addRow(FileTableRow row) {
		int index;
		synchronized (this) {
			rows.add(row);
			index = rows.size() - 1;
		}
		fireTableRowsInserted(index, index);
	}

	public void removeItem(int index) {
		removeRow(index);
	}

	/** Takes the row out of the table; removeItem does so too, and a subclass's removeItem may tell of it. */
	public void removeRow(int index) {
		synchronized (this) {
			if (index < 0 || index >= rows.size()) {
				return;
			}
			rows.remove(index);
		}
		fireTableRowsDeleted(index, index);
	}

	/** A row for the transfer: its name (the path of the file), direction, size, speed, progress and state. */
	public void addFileRow(long transferId, String name, int icon, String direction, long size, int speed, int progress,
			int remaining, int state, Object data) throws TableException {
		if (indexOf(transferId) >= 0) {
			throw new TableException("A row for transfer " + transferId + " exists already");
		}
		FileTableRow row = new FileTableRow(transferId, name, name, size);
		row.addValue(new FileTableRow.TextCell(direction));
		row.getProgressCell().set(progress, state);
		row.getSpeedCell().setSpeed(speed);
		addRow(row);
	}

	/** Moves the row of the id to index. */
	public void moveRowTo(Object id, TableRow row, int index) throws TableException {
		synchronized (this) {
			int from = rows.indexOf(row);
			if (from < 0 || index < 0 || index >= rows.size()) {
				throw new TableException("Cannot move row " + id + " to " + index);
			}
			rows.remove(from);
			rows.add(index, row);
		}
		fireTableDataChanged();
	}

	/** Shows the transfer's progress, state and speed. */
	public void updateRow(long transferId, int progress, int state, int speed) {
		int index;
		synchronized (this) {
			index = indexOf(transferId);
			if (index < 0) {
				return;
			}
			FileTableRow row = (FileTableRow) rows.get(index);
			row.getProgressCell().set(progress, state);
			row.getSpeedCell().setSpeed(speed);
		}
		fireTableRowsUpdated(index, index);
	}

	public void updateRowState(long transferId, int state) {
		int index;
		synchronized (this) {
			index = indexOf(transferId);
			if (index < 0) {
				return;
			}
			FileTableRow row = (FileTableRow) rows.get(index);
			row.getProgressCell().set(row.getProgressCell().getProgress(), state);
		}
		fireTableRowsUpdated(index, index);
	}

	/** Shows the transfer's progress (a fraction of 1), state and speed. */
	public void updateTransferState(long transferId, double progress, int state, int speed) {
		updateRow(transferId, (int) Math.round(progress * 100), state, speed);
	}

	public synchronized FileTableRow getRow(int index) {
		return (FileTableRow) getRowObject(index);
	}

	public int indexOfId(Long transferId) {
		return indexOf(transferId.longValue());
	}

	public void removeById(long transferId) {
		removeRow(indexOf(transferId));
	}

	/** Removes count rows from the index on. */
	public void removeRows(int index, int count) {
		synchronized (this) {
			int end = Math.min(rows.size(), index + count);
			if (index < 0 || index >= end) {
				return;
			}
			rows.subList(index, end).clear();
		}
		fireTableDataChanged();
	}

	/** The data the rows are drawn with (their icons). */
	public void setRows(Vector rowData) {
		this.rowData = rowData;
		fireTableDataChanged();
	}

	/** Sorts the rows by the column, the other way than before when it is the sort column already. */
	public void sortByColumn(final int column) {
		synchronized (this) {
			ascending = (column == sortColumn) ? !ascending : true;
			sortColumn = column;
			Collections.sort(rows, new Comparator() {
				public int compare(Object a, Object b) {
					int result = compareCells(((FileTableRow) a).getValue(column), ((FileTableRow) b).getValue(column));
					return ascending ? result : -result;
				}
			});
		}
		fireTableDataChanged();
	}

	private static int compareCells(Object a, Object b) {
		if (a instanceof FileTableRow.SizeCell) {
			return Long.compare(((FileTableRow.SizeCell) a).getSize(), ((FileTableRow.SizeCell) b).getSize());
		}
		if (a instanceof FileTableRow.ProgressCell) {
			return Integer.compare(((FileTableRow.ProgressCell) a).getProgress(), ((FileTableRow.ProgressCell) b).getProgress());
		}
		if (a instanceof FileTableRow.SpeedCell) {
			return Integer.compare(((FileTableRow.SpeedCell) a).getSpeed(), ((FileTableRow.SpeedCell) b).getSpeed());
		}
		return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
	}

	/** The table shows this model from now on. */
	public synchronized void attachTable(JTable table) {
		tables.add(table);
	}

	public synchronized void detachTable(JTable table) {
		tables.remove(table);
	}

	/** Lets go of the rows and of the tables that still show the model. */
	public void release() {
		synchronized (this) {
			tables.clear();
		}
		dispose();
	}

	public void dispose() {
		synchronized (this) {
			rows.clear();
		}
		fireTableDataChanged();
	}
}
