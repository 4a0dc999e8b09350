package qnext.external.services.games.go.labels;

import qnext.external.services.table.ColumnInfo;
import qnext.external.services.table.RowData;

/**
 * A row of the move history: the move number and the text of the move.
 */
class LabelRow extends RowData {

	public static ColumnInfo[] getColumns() {
		return new ColumnInfo[] { new ColumnInfo("", NumberLabel.class), new ColumnInfo("", TextLabel.class) };
	}

	public LabelRow(NumberLabel number, TextLabel text, Object label) {
		super(label);
		add(number);
		add(text);
	}
}
