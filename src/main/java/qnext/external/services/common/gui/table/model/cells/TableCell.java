package qnext.external.services.common.gui.table.model.cells;

/**
 * A value in a cell of a table, sortable against the other cells of its column.
 */
public interface TableCell extends Comparable<TableCell> {

    Object getValue();

    void setValue(Object value);
}
