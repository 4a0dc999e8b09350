/*
 * Turns clicks on a table header into sorting. Each press that is not a column resize tells the
 * shared header renderer to record and advance that column's sort state, then repaints the header
 * and reads the state back to choose ascending, descending or cleared order. Rows are reordered
 * only when the table model implements SortableModel. Selected rows survive the reorder only when
 * the model is also an IconTableModel: their items are saved first and reselected by key
 * afterwards.
 */
package qnext.external.services.common.gui.table.header;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import qnext.external.services.common.gui.table.AlignedCellRenderer;
import qnext.external.services.common.gui.table.model.CellItem;
import qnext.external.services.common.gui.table.IconTableModel;

public class HeaderClickHandler extends MouseAdapter {
    
    // ivars
    private JTableHeader header;
    private AlignedCellRenderer model;
    
    public HeaderClickHandler(JTableHeader header, AlignedCellRenderer model) {
        super();
        this.header = header;
        this.model = model;
    }
    
    /**
     * Clears only the sort marks kept by the renderer, and the table model's row order stays as it
     * is.
     */
    public void resetSort() {
        this.model.setSortedColumn(-1);
        this.model.toggleSortState(-1);
        this.model.resetSortState();
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // a column is being resized, not clicked
        if (this.header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
            return;
        }
        JTable table = this.header.getTable();
        int modelColumnIndex;
        boolean ascending = true;
        
        // The renderer is keyed by this view column index, while the sortable model receives the
        // model index, so the two differ once columns have been moved.
        int columnIndex = this.header.columnAtPoint(event.getPoint());
        modelColumnIndex = table.convertColumnIndexToModel(columnIndex);
        
        // Toggling comes before the state is read below, so the branch sees the column's new
        // state.
        this.model.setSortedColumn(columnIndex);
        this.model.toggleSortState(columnIndex);
        this.header.repaint();
        
        // if we're editing a cell, stop editing
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();

        // sort states: 2 ascending, 1 descending, 0 unsorted
        if (2 == model.getSortState(columnIndex)) {
            ascending = true;
        }
        else if (0 == model.getSortState(columnIndex)){
            // Unsorting restores row order through clearSort and then returns, skipping the sort
            // call at the end.
            TableModel tableModel = table.getModel();
            if (tableModel instanceof SortableModel) {
                SortableModel m  = (SortableModel)tableModel;
                CellItem[] selectedCells = getSelectedCells();
                m.clearSort();
                reselectCells(selectedCells);
            }
            return;
        }
        else if (1 == model.getSortState(columnIndex)){
            ascending = false;
        }
        else {
            return;
        }
        
        TableModel tableModel = table.getModel();
        if (tableModel instanceof SortableModel) {
            SortableModel m  = (SortableModel)tableModel;
            CellItem[] selectedCells = getSelectedCells();
            m.setSortAscending(modelColumnIndex, ascending);
            reselectCells(selectedCells);
        }
    }
    
    /**
     * Returns null when the model is not an IconTableModel, which reselectCells treats as nothing
     * to restore; otherwise it holds one item per selected row index, in selection order.
     */
    private CellItem[] getSelectedCells() {
        JTable table = header.getTable();
        CellItem[] selectedCells = null;
        TableModel model = table.getModel();
        if (model instanceof IconTableModel) {
            IconTableModel m = (IconTableModel)model;
            int[] rowIndices = table.getSelectedRows();
            selectedCells = new CellItem[rowIndices.length];
            for (int i = 0; i < selectedCells.length; i++) {
                selectedCells[i] = m.getItemAt(rowIndices[i]);
            }
        }
        return selectedCells;
    }
    
    private void reselectCells(CellItem[] selectedCells) {
        JTable table = header.getTable();
        TableModel model = table.getModel();
        if (null == selectedCells) return;
        if (model instanceof IconTableModel) {
            IconTableModel m = (IconTableModel)model;
            for (int i = 0; i < selectedCells.length; i++) {
                // Each row is found again by its item's key because sorting may have moved it, and
                // is added to the current selection one row at a time.
                int row = m.getRowIndex(selectedCells[i].getKey());
                table.addRowSelectionInterval(row, row);
            }
        }
    }
}
