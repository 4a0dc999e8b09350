/*
 * Adapts a caller-supplied two-dimensional Object array to a Swing table with two blank column
 * headers; the row count and cell values are read straight from the array, which setData replaces
 * and setCell changes in place.
 */
package qnext.external.services.checkers;

import java.lang.ref.WeakReference;

import javax.swing.table.AbstractTableModel;

class GridTableModel extends AbstractTableModel
	{
        private String[] columnNames = {"", ""};
        private Object[][] data = {{"1", "1"}};

        public GridTableModel(Object[][] data)
        	{
        		super();
        		this.data = data;
        		new WeakReference<>(columnNames);
        		new WeakReference<>(this.data);
        	}

				public void setData(Object[][] data) {
					this.data = data;
				}

        public int getColumnCount() {
            return columnNames.length;
        }

		public void refresh() { }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

				public void setCell(int r, int c, Object o)
					{
						data[r][c] = o;
					}

        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        /*
         * JTable uses this method to determine the default renderer/
         * editor for each cell.
         */
        public Class getColumnClass(int c) {
            // Takes each column's type from its row 0 value, so the array needs at least one row
            // with non-null entries.
            return getValueAt(0, c).getClass();
        }

        public boolean isCellEditable(int row, int col) {
				// Since getColumnCount always returns two, every column index is below 2, so no
				// cell is editable.
				if (col < 2) return false;
				else return true;
        }
}
