/*
 * Minimal one-column table model over a replaceable two-dimensional row array, used for the chat
 * log. setRows only swaps the array and fires no change events, so callers refresh the view
 * themselves, as refreshLog does with updateUI.
 */
package qnext.external.services.poker;

import javax.swing.table.AbstractTableModel;

class RowTableModel extends AbstractTableModel {
	
	private String [] columnNames = {""};
    private Object[][] rows = {{""}};

    public RowTableModel(Object[][] rowData) {
       rows = rowData;
    }
    public void setRows(Object[][] rowData) {
        rows = rowData;
    }
    public int getColumnCount() {
        return columnNames.length;
    }
    public int getRowCount() {
        return rows.length;
    }
    
    public String getColumnName(int col) {
        return columnNames[col];
    }
    public Object getValueAt(int row, int col) {
        return rows[row][col];
    }
    
    public Class getColumnClass(int c) {
        // The column type comes from row 0, so the array must hold at least one row with a
        // non-null first value.
        return getValueAt(0, c).getClass();
    }

    
    public boolean isCellEditable(int row, int col) {
    	// Columns 0 and 1 are read-only, and with a single column no cell is editable.
    	if (col < 2) {
    		return false;
    	} else {
    		return true;
    	}
    }


}//CLASS RowTableModel
