package qnext.external.services.irc.qnext.gui.qnext.ignore;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The Ignore List table model.
 */
public class IgnoreTableModel extends AbstractTableModel {
	
	/**
	 * Always a private Vector; getEntries/setEntries copy in both directions so no caller shares
	 * this list.
	 */
	private List entries;

	public IgnoreTableModel() {
		entries = createList();
	}
	
	private static List createList() {
		return new Vector();
	}
	
	private static List copyList(List list) {
		return new Vector(list);
	}

    /**
     * Appends entry to the end of the list.
     * 
     * @param entry New entry to add
     */
	public void addEntry(final IgnoreEntry entry) {
		insertEntry(entry, getRowCount());
	}

    /**
     * Inserts entry at specified position if <tt>entry.nick</tt> is not already in the list.
     * Otherwise replace entry for this nick.
     * 
     * @param entry New entry to add.
     * @param position Position to insert entry, count from 0.
     */
	public void insertEntry(final IgnoreEntry entry, final int position) {
		// Matching uses IgnoreEntry.equals, a case-insensitive nick test, so "Bob" replaces an
		// existing "bob" row at that row's index and position is ignored.
		if (entries.contains(entry)) {
			replaceEntry(entry, entries.indexOf(entry));
		}
		else {
			// Position must be 0..size, or the Vector throws IndexOutOfBoundsException.
			entries.add(position, entry);
			fireTableRowsInserted(position, position);
		}
	}
	
    /**
     * Replaces entry at specified position with new one.
     * 
     * @param entry New entry.
     * @param position Position of replaced entry, count from 0. 
     */
	public void replaceEntry(final IgnoreEntry entry, final int position) {
		entries.set(position, entry);
		fireTableRowsUpdated(position, position);
	}

    /**
     * Removes entry from position.
     * 
     * @param position Position of removed entry, count from 0.
     */
	public void removeEntryAt(int position) {
		// Position must be an existing row; -1 makes the Vector throw.
		entries.remove(position);
		fireTableRowsDeleted(position, position);
	}
	
    /**
     * Removes specified entry from the model.
     * Entries are matched by nick.
     * 
     * @param entry Entry to searched for deletion.
     */
	public void removeEntry(IgnoreEntry entry) {
		// The entry must be present; otherwise indexOfEntry gives -1 and removal throws.
		removeEntryAt(indexOfEntry(entry));
	}
	
    /**
     * Return the entry object at the position.
     * 
     * @param position Position of entry, count from 0.
     * @return Return the entry object at the position.
     * @see #getValueAt(int, int)
     */
	public IgnoreEntry getEntry(int position) {
		return (IgnoreEntry)entries.get(position);
	}
	
    /**
     * Returns position of first occurrence of the specified entry in the list.
     * 
     * @param entry Entry to be searched for occurrence.
     * @return Returns position of first occurrence of the specified entry 
     * in the list or -1 if this list does not contain the entry.
     */
	public int indexOfEntry(IgnoreEntry entry) {
		return entries.indexOf(entry);
	}
	
    /**
     * Returns number of columns of the table.
     * 
     * @return Number of columns of the table.
     */
	public int getColumnCount() {
		return columnNames.length;
	}
	
    /**
     * Returns name of specified column.
     * 
     * @param position Position of column, count from 0.
     * @return Name of specified column.
     */
	@Override
	public String getColumnName(int position) {
		return columnNames[position];
	}
	
    /**
     * Returns number of rows of the table.
     * 
     * @return Number of rows of the table.
     */
	public int getRowCount() {
		return entries.size();
	}
	
	/**
	 * Checks if model has no elements.
	 */
	public boolean isEmpty() {
		return getRowCount() == 0;
	}
	
    /**
     * Returns value of specified cell. Value of cell depends on its position.
     * 
     * @param row Row position of cell, count from 0.
     * @param column Column position of cell, count from 0.
     * @return Value of specified cell.
     */
	public Object getValueAt(int row, int column) {
	    String value = null;
		
		// Columns other than 0 and 1 yield null.
		switch (column) {
		case 0:
			value = nickAt(row);
			break;
		case 1:
			value = noteAt(row);
			break;
		}
		return value;
	}
	
	private String nickAt(int row) {
		return getEntry(row).getNick();
	}
	
	private String noteAt(int row) {
		return getEntry(row).getNote();
	}
	
    /**
     * Order must match the cases in getValueAt: 0 is nick, 1 is note.
     */
    private static final String[] columnNames = { 
    	"Nick", "Note"
    	};
    
    public List getEntries() {
    	return copyList(entries);
    }
    
    public void setEntries(List entries) {
    	// Null gives an empty list.
    	this.entries = entries != null ? copyList(entries) : createList();
    	// Reports that the whole table, columns included, may have changed.
    	fireTableStructureChanged();
    }  
}
