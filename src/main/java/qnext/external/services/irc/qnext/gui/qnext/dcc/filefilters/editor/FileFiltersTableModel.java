package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model whose row 0 is the default filter and rows 1..n map to filters[row - 1]. For
 * example, 2 filters give 3 rows.
 */
public class FileFiltersTableModel extends AbstractTableModel {

    private FileFilterItem defaultFilter;
    private List filters = newList();

    private static final String[] COLUMN_NAMES = {
            "File Types",
            "Destonation Path",
            "Behavior"};

    private static List newList() {
        return new Vector();
    }

    private static List copyList(List other) {
        return new Vector(other);
    }

    public FileFilterItem getDefaultFilter() {
        return defaultFilter;
    } // getDefaultFilter

    public void setDefaultFilter(FileFilterItem defaultFilter) {
        this.defaultFilter = defaultFilter;
    } // setDefaultFilter

    /**
     * Add a filter item at the end of the list.
     *
     * @param item The filter item to add
     * @return The index of the created item
     */
    public int appendFilter(FileFilterItem item) {
        // The table row one past the last filter maps to list index filters.size().
        return insertFilter(item, getRowCount());
    } // appendFilter

    /**
     * Insert a filter item at the specified position.
     *
     * @param item The file filter item to insert
     * @param row  The index to use
     * @return The index of an equivalent filter, if existing;
     *         otherwise, the index of the inserted item
     * @see FileFilterItem#equals(Object)
     */
    public int insertFilter(FileFilterItem item, int row) {
        // An item equal to the default (types "*.*" in any case) replaces row 0 instead of being
        // inserted.
        if (defaultFilter.equals(item)) {
            row = 0;
            setFilterAt(item, row);
        } else if (filters.contains(item)) {
            // A duplicate overwrites the existing entry, and the list never holds two equal items
            // from here.
            row = filters.indexOf(item) + 1;
            setFilterAt(item, row);
        } else {
            // row must be at least 1, because row 0 is the default filter.
            filters.add(row - 1, item);
            fireTableRowsInserted(row, row);
        }

        return row;
    } // insertFilter

    /**
     * Move a filter item up in the table.
     *
     * @param row The index of the row to shift; must be between 2 and row count - 1
     */
    public void moveUp(int row) {
        // Row 1 cannot move up, since it would swap with the default filter in row 0.
        if (row <= 1 || row >= getRowCount())
            return;

        FileFilterItem n = getFilterAt(row);
        FileFilterItem old = getFilterAt(row - 1);

        setFilterAt(n, row - 1);
        setFilterAt(old, row);
    } // moveUp

    /**
     * Move a filter item down in the table.
     *
     * @param row The index of the row to shift; must be between 1 and row count - 2
     */
    public void moveDown(int row) {
        // Row 0 is the default filter and never moves. The last row cannot move down.
        if (row <= 0 || row >= getRowCount() - 1)
            return;

        FileFilterItem n = getFilterAt(row);
        FileFilterItem old = getFilterAt(row + 1);

        setFilterAt(n, row + 1);
        setFilterAt(old, row);
    } // moveDown

    /**
     * Replace the content of a filter item at the specified row.
     *
     * @param item The item to replace
     * @param row  The index of the row to replace; must be between 0 and row count - 1
     */
    public void setFilterAt(FileFilterItem item,
                            int row) {
        // Row 0 holds the default filter
        if (row == 0)
            defaultFilter = item;
        else
            filters.set(row - 1, item);

        // Only setFilterAt fires here. setDefaultFilter replaces row 0 without any event.
        fireTableRowsUpdated(row, row);
    } // setFilterAt

    /**
     * Delete a file filter item at the specified position.
     * The default filter in row 0 is never removed.
     *
     * @param row The index of the item to remove; must be between 0 and row count - 1
     */
    public void removeRow(int row) {
        if (row == 0)
            return;

        filters.remove(row - 1);

        fireTableRowsDeleted(row, row);
    } // removeRow

    /**
     * Delete the given file filter item from the table.
     *
     * @param item The filter item to remove
     */
    public void removeFilter(FileFilterItem item) {
        // An unknown item maps to row 0, so nothing is removed.
        removeRow(indexOfFilter(item));
    } // removeFilter

    /**
     * Return the item located at the specified position.
     *
     * @param row The index of the item to return; must be between 0 and row count - 1
     */
    public FileFilterItem getFilterAt(int row) {
        return (row == 0) ? defaultFilter
                : (FileFilterItem) filters.get(row - 1);
    } // getFilterAt

    /**
     * Return the index of the item that is equivalent to the argument.
     *
     * @param item The item to retrieve
     * @return The index of the matching item
     * @see FileFilterItem#equals(Object)
     */
    public int indexOfFilter(FileFilterItem item) {
        // An item not in the list yields -1 + 1 = 0, the default row.
        return (defaultFilter.equals(item)) ? 0 : (filters
                .indexOf(item) + 1);
    } // indexOfFilter


    ///////////////////
    // Table Model

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    } // getColumnCount

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    } // getColumnName

    public int getRowCount() {
        // The default filter always adds one row, even when the list is empty.
        return filters.size() + 1;
    } // getRowCount

    public boolean isEmpty() {
        return getRowCount() == 0;
    } // isEmpty

    public Object getValueAt(int row, int col) {
        Object data = null;

        if (row == 0) {
            if (col == 0)
                data = defaultFilter.getTypes();
            else if (col == 1)
                data = defaultFilter.getPath();
            else if (col == 2)
                data = defaultFilter.getBehaviorLabel();
        } else {
            if (col == 0)
                data = getTypesAt(row);
            else if (col == 1)
                data = getPathAt(row);
            else if (col == 2)
                data = getBehaviorAt(row);
        }

        return data;
    } // getValueAt

    private String getTypesAt(int row) {
        return getFilterAt(row).getTypes();
    } // getTypesAt

    private String getPathAt(int row) {
        return getFilterAt(row).getPath();
    } // getPathAt

    private Object getBehaviorAt(int row) {
        return getFilterAt(row).getBehaviorLabel();
    } // getBehaviorAt

    /**
     * @return A copy of the filters list, without the default filter
     */
    public List getFilters() {
        // A copy, so changes to the returned list do not affect the table.
        return copyList(filters);
    } // getFilters

    /**
     * @param filters The list to copy the new filters from; null clears the list
     */
    public void setFilters(List filters) {
        // The list is copied, and later changes to the caller's list do not reach the table.
        this.filters = (filters != null) ? copyList(filters)
                : newList();

        // Fires a structure change, so the table rebuilds its columns as well as its rows.
        fireTableStructureChanged();
    } // setFilters
}
