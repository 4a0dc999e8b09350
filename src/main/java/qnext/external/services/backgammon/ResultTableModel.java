/*
 * Serves a fixed array of rows to a Swing table with two blank column headers; setRows swaps the
 * array but fires no change event itself.
 */
package qnext.external.services.backgammon;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only two-column table model backed by an array of rows.
 */
class ResultTableModel extends AbstractTableModel
{
	private String[] columnNames =
	{ "", "" };
	private Object[][] rows =
	{
	{ "", "" } };

	public ResultTableModel(Object[][] data)
	{
		rows = data;
	}

	public void setRows(Object[][] data)
	{
		rows = data;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return rows.length;
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public Object getValueAt(int row, int col)
	{
		return rows[row][col];
	}

	public Class getColumnClass(int c)
	{
		// Reads row 0, so the row array must be non-empty and the cells of row 0 non-null.
		return getValueAt(0, c).getClass();
	}

	public boolean isCellEditable(int row, int col)
	{
		if (col < 2)
			return false;
		else
			return true;
	}
}
