package qnext.external.services.chess;

import javax.swing.table.AbstractTableModel;

class ChessTableModel extends AbstractTableModel {

	private String[] columnNames = {"",""};

	/**
	 * getColumnClass reads row 0, so any data set here needs at least one row.
	 */
	private Object[][] data = {
			{"",""}
	};

	public ChessTableModel(Object[][] data) {
		this.data = data;
	}

	public void setData(Object[][] data) {
		this.data = data;
	}

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return data.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
    }

    /*
     * Don't need to implement this method unless your table's
     * editable.
     */
    public boolean isCellEditable(int row, int col) {
        //Note that the data/cell address is constant,
        //no matter where the cell appears onscreen.
        if (col < 2) {
            // There are only two columns, so no cell is ever editable.
            return false;
        } else {
            return true;
        }
    }

}
