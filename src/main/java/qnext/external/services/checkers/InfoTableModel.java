/*
 * Serves a grid of values with two blank headers to a Swing table. The rows come from the array
 * given to the constructor or to setData, which stores that array itself.
 */
package qnext.external.services.checkers;

import java.lang.ref.WeakReference;

import javax.swing.table.AbstractTableModel;

class InfoTableModel extends AbstractTableModel
{
	private String[] columnNames = { "", "" };
	private Object[][] data = { {"", ""} };

    /** Construct a new InfoTableModel. */
	public InfoTableModel(Object[][] data)
	{
		this.data = data;
		WeakReference temp_ref = new WeakReference(this.data);
		temp_ref = new WeakReference(columnNames);
	}

	/** setData. */
	public void  setData (Object[][] data)
	{
		this.data = data;
	}

	/** getColumnCount. */
	public int getColumnCount()
	{
		return columnNames.length;
	}

	/** getRowCount. */
	public int getRowCount()
	{
		return data.length;
	}

	/** getColumnName. */
	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	/** getValueAt. */
	public Object getValueAt(int row, int col)
	{
		return data[row][col];
	}

	/** getColumnClass. */
	public Class getColumnClass (int c)
	{
		// The class is read from row 0, so an empty array throws, and a null cell there gives a
		// NullPointerException.
		return getValueAt(0, c).getClass();
	}

	/** isCellEditable. */
	public  boolean isCellEditable (int row, int col)
	{
		// With only two columns, every shown cell is read-only; only an index of 2 or more would
		// count as editable.
		if (col < 2)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
