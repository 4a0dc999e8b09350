/*
 * Holds one row per transfer, each found by an arbitrary key object, and shows five columns: peer,
 * action, size, share done and status. The file name is kept per row but shown in no column. Each
 * setter looks the row up by key, changes it and fires an update for that row. Row access is
 * synchronized on the model.
 */
package qnext.external.services.common.gui.filetransfer.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a file transfer dialog, one per transfer: the peer, what happens (sending,
 * receiving...), the size, the share done and the state. Each row is found by the transfer it
 * stands for.
 */
public class FileTransferTableModel extends AbstractTableModel {
	private static final String[] COLUMNS = { "Nick", "Action", "Size", "Done", "Status" };

	private static class Row {
		Object key;
		String file;
		String peer;
		String action;
		long size;
		long done;
		String status;
	}

	private final List rows = new ArrayList();

	public synchronized void addRow(Object key, String file, String peer, String action, long size, String status) {
		Row row = new Row();
		row.key = key;
		row.file = file;
		row.peer = peer;
		row.action = action;
		row.size = size;
		row.status = status;
		rows.add(row);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	public synchronized int indexOf(Object key) {
		for (int i = 0; i < rows.size(); i++) {
			// Keys are compared by identity, so an equal but different key object finds no row,
			// and the setters then do nothing.
			if (((Row) rows.get(i)).key == key) {
				return i;
			}
		}
		return -1;
	}

	public synchronized Object getKeyAt(int row) {
		return ((Row) rows.get(row)).key;
	}

	public synchronized String getFileAt(int row) {
		return ((Row) rows.get(row)).file;
	}

	public synchronized void setAction(Object key, String action) {
		int i = indexOf(key);
		if (i >= 0) {
			((Row) rows.get(i)).action = action;
			fireTableRowsUpdated(i, i);
		}
	}

	public synchronized void setProgress(Object key, long done, long size) {
		int i = indexOf(key);
		if (i >= 0) {
			((Row) rows.get(i)).done = done;
			// A size of zero or less keeps the size already known, so a progress report that lacks
			// the total does not erase it.
			if (size > 0) {
				((Row) rows.get(i)).size = size;
			}
			fireTableRowsUpdated(i, i);
		}
	}

	public synchronized void setStatus(Object key, String status) {
		int i = indexOf(key);
		if (i >= 0) {
			((Row) rows.get(i)).status = status;
			fireTableRowsUpdated(i, i);
		}
	}

	public synchronized String getStatus(Object key) {
		int i = indexOf(key);
		return i < 0 ? null : ((Row) rows.get(i)).status;
	}

	/**
	 * Takes a row index, not a key; indexOf gives the index for a key.
	 */
	public synchronized void removeRow(int row) {
		rows.remove(row);
		fireTableRowsDeleted(row, row);
	}

	public synchronized int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public synchronized Object getValueAt(int rowIndex, int column) {
		Row row = (Row) rows.get(rowIndex);
		switch (column) {
		case 0:
			return row.peer;
		case 1:
			return row.action;
		case 2:
			return Long.valueOf(row.size);
		case 3:
			// For example done 512 of size 2048 gives 512 * 100 / 2048 = "25%"; with no known size
			// the raw count done is shown instead.
			return row.size > 0 ? (row.done * 100 / row.size) + "%" : Long.toString(row.done);
		default:
			return row.status;
		}
	}
}
