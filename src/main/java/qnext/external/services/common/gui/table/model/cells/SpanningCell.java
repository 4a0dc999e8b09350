package qnext.external.services.common.gui.table.model.cells;

import javax.swing.JTable;

/**
 * A cell that may span several columns of its table.
 */
public interface SpanningCell {

    /** The number of columns the cell spans in that table. */
    int getDefaultSpan(JTable table);
}
