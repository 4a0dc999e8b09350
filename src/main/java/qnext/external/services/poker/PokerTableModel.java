/*
 * Swing table model over a two-column array of rows supplied by the caller, with blank headers;
 * setRows swaps in a whole new array and fires no change event itself, and both columns are
 * read-only.
 */
package qnext.external.services.poker;

import javax.swing.table.AbstractTableModel;

class PokerTableModel extends AbstractTableModel
{
	private String[] columnNames =
	{ "", "" };

	private Object[][] rows =
	{
	{ "", "" } };

	public PokerTableModel(Object[][] objects)
	{
		rows = objects;
	}

	public void setRows(Object[][] rs)
	{
		rows = rs;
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
		// Reads row 0, so an empty row array throws ArrayIndexOutOfBoundsException and a null
		// first cell throws NullPointerException.
		return getValueAt(0, c).getClass();
	}

	public boolean isCellEditable(int row, int col)
	{
		if(col < 2)
			return false;
		else
			return true;
	}
}
