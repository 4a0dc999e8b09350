/*
 * Table model for the notify list with two columns, Nick and Note, backed by a list of
 * NotifyEntry. Adding an entry whose nick is already present replaces that row instead of adding a
 * second one, because lookups rely on NotifyEntry's nick-only equality. Entries move in and out
 * only as copies, so callers never share the model's list.
 */
package qnext.external.services.irc.qnext.gui.qnext.notify;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class NotifyTableModel extends AbstractTableModel {
    private static final String[] COLUMN_NAMES = new String[]{"Nick", "Note"};
    private List entries = newList();

    private static List newList() {
        return new Vector<>();
    }

    private static List copyList(List from) {
        return new Vector<>(from);
    }

    public void addEntry(NotifyEntry entry) {
        this.insertEntry(entry, this.getRowCount());
    }

    /**
     * Example: with rows "amy", "bob", adding a new entry with nick "bob" replaces row 1 and fires
     * an update. Adding "cat" inserts it at the given row and fires an insert.
     */
    public void insertEntry(NotifyEntry entry, int row) {
        if (this.entries.contains(entry)) {
            this.updateEntry(entry, this.entries.indexOf(entry));
        } else {
            this.entries.add(row, entry);
            this.fireTableRowsInserted(row, row);
        }

    }

    /**
     * The row must already exist, since set replaces the element rather than growing the list.
     */
    public void updateEntry(NotifyEntry entry, int row) {
        this.entries.set(row, entry);
        this.fireTableRowsUpdated(row, row);
    }

    public void removeRow(int row) {
        this.entries.remove(row);
        this.fireTableRowsDeleted(row, row);
    }

    public void removeEntry(NotifyEntry entry) {
        this.removeRow(this.indexOf(entry));
    }

    public NotifyEntry getEntry(int row) {
        return (NotifyEntry) this.entries.get(row);
    }

    public int indexOf(NotifyEntry entry) {
        return this.entries.indexOf(entry);
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    public int getRowCount() {
        return this.entries.size();
    }

    public boolean isEmpty() {
        return this.getRowCount() == 0;
    }

    /**
     * Column 0 gives the nick, column 1 the note, and any other column gives null.
     */
    public Object getValueAt(int row, int column) {
        String value = null;
        switch (column) {
            case 0:
                value = this.getNickAt(row);
                break;
            case 1:
                value = this.getNoteAt(row);
        }

        return value;
    }

    private String getNickAt(int row) {
        return this.getEntry(row).getNick();
    }

    private String getNoteAt(int row) {
        return this.getEntry(row).getNote();
    }

    public List getEntries() {
        return copyList(this.entries);
    }

    /**
     * A null list becomes an empty table. The structure-changed event makes attached tables
     * rebuild completely rather than update row by row.
     */
    public void setEntries(List entries) {
        this.entries = entries != null ? copyList(entries) : newList();
        this.fireTableStructureChanged();
    }
}
