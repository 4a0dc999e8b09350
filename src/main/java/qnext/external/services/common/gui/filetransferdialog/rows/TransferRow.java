/*
 * One table row per transfer, holding six cells in the fixed column order the COL_ constants give,
 * while createColumns describes the matching headers and value classes. The constructor adds the
 * cells in that order and stamps the time cell with the current time. updateRate and
 * updateProgress later rewrite the time cell as a remaining-time estimate, along with the
 * TransferSpeedCell and the status cell. The getters and setters reach each cell by its column
 * constant through CellItem's getCell and setCell.
 */
package qnext.external.services.common.gui.filetransferdialog.rows;

import qnext.external.services.common.gui.filetransferdialog.status.TransferSpeedCell;
import qnext.external.services.common.gui.filetransferdialog.status.TransferStatusCell;
import qnext.external.services.common.gui.skin.SkinLocale;
import qnext.external.services.common.gui.table.model.CellItem;
import qnext.external.services.common.gui.table.model.ColumnSpec;
import qnext.external.services.common.gui.table.value.DateValue;
import qnext.external.services.common.gui.table.value.IndexedStringValue;
import qnext.external.services.common.gui.table.value.SizeValue;
import qnext.external.services.common.gui.table.value.TextValue;
import qnext.services.api.SkinAPI;

public class TransferRow extends CellItem {
	/**
	 * Cell positions; the constructor's addCell order and the array order in createColumns must
	 * both follow these numbers.
	 */
	public static final int COL_NAME = 0;
	public static final int COL_TITLE = 1;
	public static final int COL_SIZE = 2;
	public static final int COL_TIME = 3;
	public static final int COL_RETRY = 4;
	public static final int COL_PROGRESS = 5;

	/**
	 * Built by the first createColumns call and shared after that.
	 */
	private static ColumnSpec[] cachedColumns = null;

	/**
	 * Each value class is taken from a throwaway instance, and ColumnSpec pairs it with a header
	 * text.
	 */
	private static final Class nameClass = new IndexedStringValue()
			.getClass();

	private static final Class titleClass = new TextValue(null)
			.getClass();

	private static final Class sizeClass = new SizeValue(0L).getClass();

	private static final Class timeClass = new DateValue(0L, 0)
			.getClass();

	private static final Class retryClass = new TransferSpeedCell(0)
			.getClass();

	private static final Class progressClass = new TransferStatusCell(null,
			0).getClass();

	/**
	 * The percent from the previous updateRate call, used as the fraction done in the next
	 * estimate.
	 */
	private double lastPercent = 0.0;

	private DateValue startTime;

	/**
	 * The first call's skinApi decides the header texts; every later call returns that same array,
	 * whatever skinApi it passes.
	 */
	public static ColumnSpec[] createColumns(SkinAPI skinApi) {
		if (cachedColumns == null) {
			cachedColumns = new ColumnSpec[] {
					new ColumnSpec(SkinLocale.getStringFromApi(skinApi,
							SkinLocale.FILE_TABLE_COL_NAME_ID), nameClass),

					new ColumnSpec(SkinLocale.getStringFromApi(skinApi,
							SkinLocale.FILE_TABLE_COL_ACTION_ID), titleClass),

					new ColumnSpec(SkinLocale.getStringFromApi(skinApi,
							SkinLocale.FILE_TABLE_COL_SIZE_ID), sizeClass),

					new ColumnSpec(SkinLocale.getStringFromApi(skinApi,
							SkinLocale.FILE_TABLE_COL_TIME_REMAINING_ID),
							timeClass),

					new ColumnSpec(SkinLocale.getStringFromApi(skinApi,
							SkinLocale.FILE_TABLE_COL_SPEED_ID), retryClass),

					new ColumnSpec(SkinLocale.getStringFromApi(skinApi,
							SkinLocale.FILE_TABLE_COL_STATUS_ID),
							progressClass) };
		}

		return cachedColumns;
	};

	public TransferRow(IndexedStringValue fileName, TextValue title,
			SizeValue size, TransferSpeedCell retry,
			TransferStatusCell progress, Object payload) {

		super(payload);

		// The time cell starts as the current time. startTime is a separate DateValue object built
		// from it, so updateRate's later changes to the cell act on another object.
		DateValue time = new DateValue(System.currentTimeMillis(), 0);

		addCell(fileName);
		addCell(title);
		addCell(size);
		addCell(time);
		addCell(retry);
		addCell(progress);

		startTime = new DateValue(time);
	}

	/**
	 * The estimate uses the previous call's percent unless this one rounds to 100%, in which case
	 * it uses this one. For example, 10,000 bytes, a previous percent of 0.5 and 1,000 bytes per
	 * second give 10,000 × 0.5 / 1,000 = 5, so 5,000 ms. A rate of zero or less gives 0 ms.
	 */
	public void updateRate(double percent, int rate) {
		double diff = ((int) Math.round(percent * 100.0) == 100) ? percent
				: lastPercent;
		lastPercent = percent;

		// remaining = untransferred part of the size / rate
		long remaining = 0;

		// remaining is in milliseconds
		if (rate > 0) {
			remaining = Math.round(Math.ceil((getSizeValue()
					.getBytes() * (1.0 - diff))
					/ (double) rate) * 1000.0);
		}

		// update the time remaining cell
		DateValue time = getTimeValue();

		// For both the time cell and the speed cell, a missing cell is created and an existing one
		// is changed in place.
		if (time == null) {
			setTimeValue(new DateValue(remaining, 3));
		} else {
			time.setTimeMillis(remaining);
			time.setFormat(3);
		}

		// update the transfer rate cell
		TransferSpeedCell retry = getRetryValue();

		if (retry == null) {
			setRetryValue(new TransferSpeedCell(rate));
		} else {
			retry.setBytesPerSecond(rate);
		}
	}

	/**
	 * The status cell gets a truncated whole percent, so 0.456 becomes 45. Throws
	 * NullPointerException when the row has no status cell, after the time and speed cells are
	 * already updated.
	 */
	public void updateProgress(double percent, int error, int rate) {
		updateRate(percent, rate);

		// update the state of the progress bar
		TransferStatusCell progress = getProgressValue();

		if (progress != null) {
			progress.updateState((int) (percent * 100.0), error);
		} else {
			throw new NullPointerException("fileProgress is null");
		}
	}

	/**
	 * Hands the value to the status cell's setState; throws NullPointerException when that cell is
	 * missing.
	 */
	public void setPercent(int percent) {
		TransferStatusCell progress = getProgressValue();

		if (progress != null) {
			progress.setState(percent);
		} else {
			throw new NullPointerException("fileProgress is null");
		}
	}

	/**
	 * Does nothing; resetAllRows calls it for paused rows.
	 */
	public void reset() {
	}

	/**
	 * Creates the title cell when it is missing, otherwise changes its text in place.
	 */
	public void setTitle(String title) {
		TextValue titleValue = getTitleValue();
		if (titleValue == null) {
			setTitleValue(new TextValue(title));
		} else {
			titleValue.setText(title);
		}
	}

	/**
	 * Each getter casts the cell at its column, so a cell of another type throws
	 * ClassCastException.
	 */
	public IndexedStringValue getNameValue() {
		return (IndexedStringValue) getCell(COL_NAME);
	}

	public void setNameValue(IndexedStringValue nameValue) {
		setCell(COL_NAME, nameValue);
	}

	public SizeValue getSizeValue() {
		return (SizeValue) getCell(COL_SIZE);
	}

	public void setSizeValue(SizeValue sizeValue) {
		setCell(COL_SIZE, sizeValue);
	}

	public DateValue getTimeValue() {
		return (DateValue) getCell(COL_TIME);
	}

	public void setTimeValue(DateValue timeValue) {
		setCell(COL_TIME, timeValue);
	}

	public TransferSpeedCell getRetryValue() {
		return (TransferSpeedCell) getCell(COL_RETRY);
	}

	public void setRetryValue(TransferSpeedCell retryValue) {
		setCell(COL_RETRY, retryValue);
	}

	public TransferStatusCell getProgressValue() {
		return (TransferStatusCell) getCell(COL_PROGRESS);
	}

	public void setProgressValue(TransferStatusCell progressValue) {
		setCell(COL_PROGRESS, progressValue);
	}

	public TextValue getTitleValue() {
		return (TextValue) getCell(COL_TITLE);
	}

	public void setTitleValue(TextValue titleValue) {
		setCell(COL_TITLE, titleValue);
	}
}
