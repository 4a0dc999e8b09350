/*
 * Table model for the transfer dialog, built on IconTableModel with the six TransferRow columns.
 * Transfers arrive as plain values; each add, insert, update or replace method wraps them in a new
 * TransferRow and hands it, with the error code, to the matching inherited row method. The
 * overloads without retry pass 0. Later changes find a row by its id, update its cells and fire a
 * row update so the table repaints that row, and the dialogs query rows through canPauseRows,
 * canRetryRows, getIds and getCompletedIds.
 */
package qnext.external.services.common.gui.filetransferdialog.rows;

import qnext.external.services.common.gui.filetransferdialog.status.TransferSpeedCell;
import qnext.external.services.common.gui.filetransferdialog.status.TransferStatusCell;
import qnext.external.services.common.gui.skin.SkinLocale;
import qnext.external.services.common.gui.table.IconTableModel;
import qnext.external.services.common.gui.table.model.TransferException;
import qnext.external.services.common.gui.table.value.IndexedStringValue;
import qnext.external.services.common.gui.table.value.SizeValue;
import qnext.external.services.common.gui.table.value.TextValue;
import qnext.services.api.SkinAPI;

public class TransferTableModel extends IconTableModel {

	protected SkinAPI skinApi;

	/**
	 * createColumns is cached, so calling it on each pass returns the same array.
	 */
	public TransferTableModel(SkinAPI skinApi) {
		for (int i = 0; i < TransferRow.createColumns(skinApi).length; i++) {
			columnSpecs.add(TransferRow.createColumns(skinApi)[i]);
		}

		this.skinApi = skinApi;
	}

	/**
	 * The status cell gets the progress and retry values, the error code goes to addRow, and
	 * addRow's long result is returned.
	 */
	public long addTransfer(String fileName, int fileType, String title,
			long fileSize, int rate, int fileProgress, int fileError, int retry,
			Object payload) throws TransferException {
		IndexedStringValue file = new IndexedStringValue(fileType, fileName);

		return addRow(new TransferRow(file, new TextValue(title),
				new SizeValue(fileSize), new TransferSpeedCell(rate),
				new TransferStatusCell(skinApi, fileProgress, retry),
				payload), fileError);
	}

	public long addTransfer(String fileName, int fileType, String title,
			long fileSize, int rate, int fileProgress, int fileError,
			Object payload) throws TransferException {
		return addTransfer(fileName, fileType, title, fileSize, rate,
				fileProgress, fileError, 0, payload);
	}

	/**
	 * Builds a complete new row and hands it to updateRow under the id.
	 */
	public void updateTransfer(long id, String fileName, int fileType,
			String title, long fileSize, int rate, int fileProgress,
			int fileError, int retry, Object payload) throws TransferException {
		updateRow(id,
				new TransferRow(new IndexedStringValue(fileType, fileName),
						new TextValue(title), new SizeValue(fileSize),
						new TransferSpeedCell(rate), new TransferStatusCell(
								skinApi, fileProgress, retry),
						payload), fileError);
	}

	public void updateTransfer(long id, String fileName, int fileType,
			String title, long fileSize, int rate, int fileProgress,
			int fileError, Object payload) throws TransferException {
		updateTransfer(id, fileName, fileType, title, fileSize, rate,
				fileProgress, fileError, 0, payload);
	}

	public long insertTransfer(String fileName, int fileType, String title,
			long fileSize, int rate, int fileProgress, int fileError, int retry,
			Object payload) throws TransferException {

		return insertRow(new TransferRow(new IndexedStringValue(fileType, fileName),
				new TextValue(title), new SizeValue(fileSize),
				new TransferSpeedCell(rate), new TransferStatusCell(skinApi,
						fileProgress, retry), payload), fileError);
	}

	public long insertTransfer(String fileName, int fileType, String title,
			long fileSize, int rate, int fileProgress, int fileError,
			Object payload) throws TransferException {
		return insertTransfer(fileName, fileType, title, fileSize, rate,
				fileProgress, fileError, 0, payload);
	}

	public void replaceTransfer(long id, String fileName, int fileType,
			String title, long fileSize, int rate, int fileProgress,
			int fileError, int retry, Object payload) throws TransferException {
		replaceRow(id,
				new TransferRow(new IndexedStringValue(fileType, fileName),
						new TextValue(title), new SizeValue(fileSize),
						new TransferSpeedCell(rate), new TransferStatusCell(
								skinApi, fileProgress, retry),
						payload), fileError);
	}

	public void replaceTransfer(long id, String fileName, int fileType,
			String title, long fileSize, int rate, int fileProgress,
			int fileError, Object payload) throws TransferException {
		replaceTransfer(id, fileName, fileType, title, fileSize, rate,
				fileProgress, fileError, 0, payload);
	}

	public TransferRow getTransferAt(int row) {
		return (TransferRow) getItemAt(row);
	}

	public TransferRow getTransferById(long id) {
		return (TransferRow) findItem(id);
	}

	public Object getValueById(long id) {
		return unwrapValue(getCellById(id, TransferRow.COL_NAME));
	}

	public Object getValueAtRow(int row) {
		return unwrapValue(getCellAt(row, TransferRow.COL_NAME));
	}

	/**
	 * Gives the name cell's inner value, or null when the cell is missing or not an
	 * IndexedStringValue.
	 */
	protected Object unwrapValue(Object obj) {
		Object val = null;

		if (obj != null && obj instanceof IndexedStringValue) {
			val = ((IndexedStringValue) obj).getValue();
		}

		return val;
	}

	public void setValueById(long id, Object value) {
		assignValue(getCellById(id, TransferRow.COL_NAME), value);
	}

	public void setValueAtRow(int row, Object value) {
		assignValue(getCellAt(row, TransferRow.COL_NAME), value);
	}

	/**
	 * Anything other than an IndexedStringValue is left untouched.
	 */
	protected void assignValue(Object target, Object value) {
		if (target != null && target instanceof IndexedStringValue) {
			((IndexedStringValue) target).setValue(value);
		}
	}

	/**
	 * True only for a non-empty selection in which every row exists and its status isFailed; the
	 * loop stops at the first row that fails the test. For example, {0, 2} with row 2 not failed
	 * gives false, and an empty array gives false.
	 */
	public boolean canPauseRows(int[] indexes) {
		boolean canPause = false;

		if (indexes.length > 0) {
			canPause = true;

			for (int i = 0; i < indexes.length && true == canPause; i++) {
				TransferRow row = (TransferRow) getItemAt(indexes[i]);

				if (row != null) {
					canPause = canPause
							&& row.getProgressValue().isFailed();
				} else {
					canPause = false;
				}
			}
		}

		return canPause;
	}

	/**
	 * Each row must exist and be paused or isComplete2. Unlike canPauseRows, the loop visits every
	 * index; an empty array gives false.
	 */
	public boolean canRetryRows(int[] indexes) {
		boolean canRetry = false;

		if (indexes.length > 0) {
			canRetry = true;

			for (int i = 0; i < indexes.length; i++) {

				TransferRow row = (TransferRow) getItemAt(indexes[i]);

				if (row != null) {
					canRetry = canRetry
							&& (row.getProgressValue().isPaused() || row
									.getProgressValue().isComplete2());
				} else {
					canRetry = false;
				}
			}
		}

		return canRetry;
	}

	/**
	 * Gathers the ids of complete rows into a full-length buffer, then copies the first count into
	 * an exact-size array. For example, ids 7, 8 and 9 with 7 and 9 complete give {7, 9}; no
	 * complete rows give an empty array, not null.
	 */
	public long[] getCompletedIds() {
		long[] taskIds = new long[getRowCount()];
		int count = 0;

		for (int i = 0; i < taskIds.length; i++) {
			TransferRow row = (TransferRow) getItemAt(i);

			if (row != null
					&& row.getProgressValue().isComplete()) {
				taskIds[count] = row.getId();
				count++;
			}
		}

		long[] completed = new long[count];

		for (int i = 0; i < count; i++) {
			completed[i] = taskIds[i];
		}

		return completed;
	}

	public long[] getAllIds() {
		long[] taskIds = new long[getRowCount()];

		for (int i = 0; i < taskIds.length; i++) {
			taskIds[i] = ((TransferRow) getItemAt(i)).getId();
		}

		return taskIds;
	}

	/** The ids of the rows at the indexes; an index with no row gives no id. */
	public long[] getIds(int[] indexes) {
		// The buffer is sized for every index, and found keeps only the filled part.
		long[] ids = new long[indexes.length];
		int count = 0;

		for (int i = 0; i < indexes.length; i++) {
			TransferRow row = (TransferRow) getItemAt(indexes[i]);

			if (row != null) {
				ids[count++] = row.getId();
			}
		}

		long[] found = new long[count];
		System.arraycopy(ids, 0, found, 0, count);
		return found;
	}

	/** Removes the rows at the indexes, the last first so the others keep their place. */
	public void removeRowsAt(int[] indexes) {
		// Sorting a clone leaves the caller's array, such as JTable.getSelectedRows, unchanged.
		// For example, {3, 1} removes row 3, then row 1; removing row 1 first would move the old
		// row 3 to 2. Indexes outside 0 to getRowCount are skipped.
		int[] sorted = indexes.clone();
		java.util.Arrays.sort(sorted);

		for (int i = sorted.length - 1; i >= 0; i--) {
			if (sorted[i] >= 0 && sorted[i] < getRowCount()) {
				removeRows(sorted[i], 1);
			}
		}
	}

	/** Removes the row of the id, if the table holds it. */
	public void removeRow(long id) {
		int index = getRowIndex(id);

		if (index >= 0) {
			removeRows(index, 1);
		}
	}

	/**
	 * Removes every row whose status isComplete in one forward pass. For example, with rows 0 and
	 * 1 complete and row 2 not, index 0 is removed twice and then i moves past the surviving row.
	 */
	public void removeCompletedRows() {
		int i = 0;
		while (i < getRowCount()) {
			TransferRow row = (TransferRow) getItemAt(i);

			if (row != null) {
				if (row.getProgressValue().isComplete()) {
					// the following rows move up, so the index stays
					removeRows(i, 1);
					continue;
				}
				i++;
			}
		}
	}

	/**
	 * An id with no row gives an index below 0 and is ignored.
	 */
	public void selectRowById(long id) {
		int row = getRowIndex(id);

		if (row >= 0 && row < getRowCount()) {
			selectRow(row);
		}
	}

	/**
	 * Fires the update for the row's current index only; an unknown id changes nothing. The other
	 * ById updates below follow the same pattern.
	 */
	public void updateProgressById(long id, double percent, int errorState,
			int rate) {
		TransferRow row = (TransferRow) findItem(id);

		if (row != null) {
			row.updateProgress(percent, errorState, rate);
			int index = getRowIndex(id);
			fireTableRowsUpdated(index, index);
		}
	}

	/** Sets the transfer state shown in the row's status cell; an id with no row is ignored. */
	public void setStatus(long id, int state) {
		TransferRow row = (TransferRow) findItem(id);

		if (row != null) {
			row.getProgressValue().setState(state);
			int index = getRowIndex(id);
			fireTableRowsUpdated(index, index);
		}
	}

	public void updateRateById(long id, double percent, int rate) {
		TransferRow row = (TransferRow) findItem(id);

		if (row != null) {
			row.updateRate(percent, rate);
			int index = getRowIndex(id);
			fireTableRowsUpdated(index, index);
		}
	}

	public void updatePercentById(long id, int percent) {
		TransferRow row = (TransferRow) findItem(id);

		if (row != null) {
			row.setPercent(percent);
			int index = getRowIndex(id);
			fireTableRowsUpdated(index, index);
		}
	}

	/**
	 * Walks rowItems directly, so i is also the row index passed to fireTableRowsUpdated; only
	 * paused rows are reset.
	 */
	public void resetAllRows() {
		for (int i = 0; i < rowItems.size(); i++) {
			TransferRow row = (TransferRow) rowItems.get(i);

			if (row != null
					&& row.getProgressValue().isPaused()) {
				row.reset();
				fireTableRowsUpdated(i, i);
			}
		}
	}

	public void setTitleById(long id, String title) {
		TransferRow row = (TransferRow) findItem(id);

		if (row != null) {
			row.setTitle(title);
			int index = getRowIndex(id);
			fireTableRowsUpdated(index, index);
		}
	}

	/**
	 * The name of the column's spec, which createColumns took from the skin's strings.
	 */
	protected String columnHeaderText(Integer column) {
		return super.columnHeaderText(column);
	}

}
