package qnext.external.services.qnextmypc.accounts;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import qnext.external.services.qnextmypc.messages.ControlRights;
import qnext.external.services.qnextmypc.messages.MyPCResource;

/**
 * Data model for the accounts/clients table
 */
class AccountTableModel  extends AbstractTableModel
{
	/**
	 * Column index of the account name
	 */
	final static public int COLUMN_NAME		= 0;
	/**
	 * Column index of the account details (list of shared items)
	 */
	final static public int COLUMN_DETAILS	= 1;
	/**
	 * Column index of the access state (allowed or denied)
	 */
	final static public int COLUMN_STATUS		= 2;

	/**
	 * Index to use to mean absence of the row
	 */
	final static public int NO_ROW			= -1;

	/**
	 * Titles of the columns
	 */
	final static private String [] columnHeaders = new String[] {
		MyPCResource.getString(MyPCResource.ACCOUNT_NAME),
		MyPCResource.getString(MyPCResource.ACCOUNT_SHARES),
		MyPCResource.getString(MyPCResource.ACCOUNT_CONTROL),
	};

	/**
	 * One entry per column index, in the same order as columnHeaders. The panel's column setup
	 * loops over columnMinWidths.
	 */
	final static public int [] columnMinWidths = new int[] { 80,  120, 80 };
	final static public int [] columnAlignments = new int[] { SwingConstants.CENTER,  SwingConstants.CENTER, SwingConstants.CENTER };

	/**
	 * List of rows
	 */
	private Vector rows;

	public AccountTableModel()
	{
		rows = new Vector();
	}

	public int getColumnCount()
	{
		return columnHeaders.length;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public String getColumnName(int column)
	{
		return columnHeaders[column];
	}

	public Object getValueAt(int row, int column)
	{
		Object value = null;

		AccountItem item = (AccountItem)rows.get(row);

		switch(column)
		{
			case COLUMN_NAME:
				value = item.getTitle();
				break;
			case COLUMN_DETAILS:
				value = item.getDetails();
				break;
			case COLUMN_STATUS:
				value = item.getStatus();
				break;
			default:
				throw new IllegalArgumentException("Invalid column: " + column);
		}

		return value;
	}


	/**
	 * The class comes from the value in row 0; with no rows or a null value the default class is
	 * used.
	 */
	public Class getColumnClass(int column)
	{
		if(0 == rows.size())
		{
			return super.getColumnClass(column);
		}
		Object value = getValueAt(0, column);
		return (null == value) ? super.getColumnClass(column) : value.getClass();
	}


	public boolean isCellEditable(int row, int column)
	{
		boolean editable	= false;

		switch(column)
		{
			case COLUMN_NAME:
				break;

			case COLUMN_STATUS:
				editable = true;
				break;

			case COLUMN_DETAILS:
				break;

		}

		return editable;
	}

	/**
	 * Only the status column takes edits, and they go to the row's applyStatus rather than into
	 * this model. Name and details throw.
	 */
	public void setValueAt(Object value, int row, int column)
	{
		switch(column)
		{
			case COLUMN_NAME:
			case COLUMN_DETAILS:
				{
					throw new IllegalArgumentException(
						"Column is immutable: " + column);
				}
			case COLUMN_STATUS:
				      // Only status is changable
					((AccountItem)rows.get(row)).applyStatus((ControlRights)value);
					break;
		}

		fireTableCellUpdated(row, column);
	}

	//
	// MODEL TO CALL TO WORK WITH LIST OF ROWS
	//

	void addRow(AccountItem row)
	{
		rows.add(row);
		int index = rows.size() - 1;
		fireTableRowsInserted(index, index);
	}

	/**
	 * An out-of-range index is ignored, and no event is fired.
	 */
	void removeRow(int rowIndex)
	{
		try
		{
			rows.remove(rowIndex);
			fireTableRowsDeleted(rowIndex, rowIndex);
		}
		catch(IndexOutOfBoundsException oob)
		{
			// Ignore it - principle fault tolerance
		}
	}

	/**
	 * Removes from the last index to the first so earlier indices stay valid, which needs them in
	 * ascending order. For {1, 3}, row 3 goes before row 1.
	 */
	void removeRows(int [] rowIndexes)
	{
		for(int i=0; i < rowIndexes.length; i++)
		{
			removeRow(rowIndexes[rowIndexes.length - i - 1]);
		}
	}

	void clearRows()
	{
		rows.clear();
		fireTableDataChanged();
	}

	/**
	 * Replaces all rows and fires a single data-changed event. Each element must be an
	 * AccountItem.
	 */
	void setRows(Collection a)
	{
		rows.clear();
		for(Iterator itr = a.iterator(); itr.hasNext();)
		{
			rows.add((AccountItem)itr.next());
		}

		fireTableDataChanged();
	}

	AccountItem getRow(int rowIndex)
	{
		return (AccountItem)rows.get(rowIndex);
	}


}
