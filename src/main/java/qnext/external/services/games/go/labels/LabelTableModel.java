/*
 * Table model for the move list. Its columns come from LabelRow, and addLabel appends a row that
 * pairs a sequence number with the given text.
 */
package qnext.external.services.games.go.labels;

import qnext.external.services.table.ColumnInfo;
import qnext.external.services.table.MultiTypeTableModel;
import qnext.external.services.table.TypeMismatchException;

class LabelTableModel extends
    MultiTypeTableModel {

    public LabelTableModel() {
        super();
        ColumnInfo[] info = LabelRow.getColumns();
        for (int i = 0; i < info.length; ++i) {
            columns.add(info[i]);
        }
    }

    public void addLabel(String stringLabel)
            throws TypeMismatchException {

        // The number is the row count plus one at the time of adding, so the first label is 1 and
        // the third is 3.
        addRow(new LabelRow(new NumberLabel(getRowCount() + 1), new TextLabel(
                stringLabel), null));
    }
}
