package qnext.external.services.file.common.gui.tableview;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.table.TableSelection;

/**
 * Sorts a table by the header column clicked: each click turns the column's direction in the
 * header renderer (TableSelection), which draws it. A press while a column is resized is no click.
 */
public class SortableHeaderListener extends MouseAdapter {
    protected final JTableHeader header;

    protected final TableSelection selection;

    public SortableHeaderListener(JTableHeader header, TableSelection selection) {
        this.header = header;
        this.selection = selection;
    }

    /** Whether the event is a click on a column, not a resize. */
    protected boolean canHandle(MouseEvent event) {
        return header.getCursor().getType() != Cursor.E_RESIZE_CURSOR && columnAt(event) >= 0;
    }

    /** The model column under the event, or -1. */
    protected int columnAt(MouseEvent event) {
        int column = header.columnAtPoint(event.getPoint());
        return column < 0 ? -1 : header.getTable().convertColumnIndexToModel(column);
    }

    /** The sort state (TableSelection.ASCENDING...) of the column. */
    protected int getSortState(int column) {
        return selection.getState(column);
    }

    /** Makes the clicked column the sort column and turns its direction; false when nothing was clicked. */
    protected boolean handleSortClick(MouseEvent event) {
        if (false == canHandle(event)) {
            return false;
        }
        int column = columnAt(event);
        int state = selection.getState(column);
        selection.setSortState(column, TableSelection.ASCENDING == state ? TableSelection.DESCENDING : TableSelection.ASCENDING);
        header.repaint();
        return true;
    }
}
