/*
 * Table model over a caller-supplied Object[][] with five blank column headers. getColumnCount
 * always reports five, whatever the row width. Of these methods only setData notifies listeners;
 * setValue and setValueAt change a cell without firing an event.
 */
package qnext.external.services.chess;

import javax.swing.table.AbstractTableModel;

class GridTableModel extends AbstractTableModel {
    private String[] columnNames = {"", "", "", "", ""};
    private Object[][] data =
            {
                    {"1", "1", "1", "1", "1"}
            };

    public GridTableModel(Object[][] data) {
        this.data = data;
    }

    public void setData(Object[][] data) {
        this.data = data;
        fireTableDataChanged();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public void clear() {

        return;
    }

    public int getRowCount() {
        return data.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public void setValue(int row, int col, Object theObject) {
        data[row][col] = theObject;
        return;
    }

    public void setValueAt(Object theObject, int row, int col) {
        setValue(row, col, theObject);
    }

    public Object getValueAt(int row, int col) {

        return data[row][col];
    }

    /*
     * JTable uses this method to determine the default renderer/
     * editor for each cell.
     */
    public Class getColumnClass(int c) {
        // The column's class comes from row 0, so data needs at least one row, with a non-null
        // value in that column.
        return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col) {
        // The first two columns are read-only.
        if (col < 2) {
            return false;
        } else {
            return true;
        }
    }

}
