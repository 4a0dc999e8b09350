/*
 * Builds a row of five cells in a fixed order (name, path, size, progress, speed) whose positions
 * match the COL_ constants, so each typed getter casts the cell at its index. The size cell is
 * fixed when the row is made, while the progress and speed cells are changed in place as the
 * transfer goes on.
 */
package qnext.external.services.common.gui.filetransferdialog.filetablemodel;

import qnext.external.services.common.gui.table.multitypetablemodel.TableRow;

/**
 * A row of the file transfer table: the transfer's id, and its name, path, size, progress and
 * speed cells.
 */
public class FileTableRow extends TableRow {

	/** A cell of text. */
	public static class TextCell {
		private String content;

		public TextCell(String content) {
			this.content = content;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		@Override
		public String toString() {
			return content;
		}
	}

	/** A cell of progress: percent done and the transfer's state. */
	public static class ProgressCell {
		private int progress;
		private int progressStatus;

		public int getProgress() {
			return progress;
		}

		public int getProgressStatus() {
			return progressStatus;
		}

		public void set(int progress, int progressStatus) {
			this.progress = progress;
			this.progressStatus = progressStatus;
		}

		@Override
		public String toString() {
			// Only the percent is shown, for example 40 gives "40%". The state is left out of the
			// text.
			return progress + "%";
		}
	}

	/** A cell of speed, in kilobytes a second. */
	public static class SpeedCell {
		private int speed;

		public int getSpeed() {
			return speed;
		}

		public void setSpeed(int speed) {
			this.speed = speed;
		}

		@Override
		public String toString() {
			// For example a speed of 120 gives "120 KB/s".
			return speed + " KB/s";
		}
	}

	/** A cell of size, in bytes. */
	public static class SizeCell {
		private final long size;

		public SizeCell(long size) {
			this.size = size;
		}

		public long getSize() {
			return size;
		}

		@Override
		public String toString() {
			return String.valueOf(size);
		}
	}

	/**
	 * These indexes must follow the order of the addValue calls in the constructor, or the
	 * getters' casts fail. Cells added later, such as the direction cell FileTableModel adds, take
	 * index 5 on.
	 */
	public static final int COL_NAME = 0;
	public static final int COL_PATH = 1;
	public static final int COL_SIZE = 2;
	public static final int COL_PROGRESS = 3;
	public static final int COL_SPEED = 4;

	private final long transferId;

	public FileTableRow(long transferId, String name, String path, long size) {
		// The id is handed to TableRow boxed as a Long and also kept here as a long for
		// getTransferId.
		super(new Long(transferId));
		this.transferId = transferId;
		addValue(new TextCell(name));
		addValue(new TextCell(path));
		addValue(new SizeCell(size));
		addValue(new ProgressCell());
		addValue(new SpeedCell());
	}

	public long getTransferId() {
		return transferId;
	}

	public TextCell getNameCell() {
		return (TextCell) getValue(COL_NAME);
	}

	public TextCell getFilePath() {
		return (TextCell) getValue(COL_PATH);
	}

	public SizeCell getSizeCell() {
		return (SizeCell) getValue(COL_SIZE);
	}

	public ProgressCell getProgressCell() {
		return (ProgressCell) getValue(COL_PROGRESS);
	}

	public SpeedCell getSpeedCell() {
		return (SpeedCell) getValue(COL_SPEED);
	}
}
