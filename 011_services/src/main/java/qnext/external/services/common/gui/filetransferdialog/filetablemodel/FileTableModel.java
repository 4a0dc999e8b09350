package qnext.external.services.common.gui.filetransferdialog.filetablemodel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import qnext.external.services.common.gui.table.multitypetablemodel.TableRow;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.SkinAPI;

/**
 * The file transfer table: one {@link FileTableRow} per transfer, found by its transfer id and
 * updated in place as the transfer goes on.
 */
public class FileTableModel extends AbstractTableModel implements Disposable {

	private static final String[] COLUMNS = { "Name", "Path", "Size", "Progress", "Speed" };

	protected final SkinAPI skin;
	private final List rows = new ArrayList();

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
		synchronized (this) {
			if (index < 0 || index >= rows.size()) {
				return;
			}
			rows.remove(index);
		}
		fireTableRowsDeleted(index, index);
	}

	/** Moves the row of the id to index. */
	public void moveRowTo(Object id, TableRow row, int index) {
		synchronized (this) {
			int from = rows.indexOf(row);
			if (from < 0 || index < 0 || index >= rows.size()) {
				return;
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

	public void dispose() {
		synchronized (this) {
			rows.clear();
		}
		fireTableDataChanged();
	}
}
