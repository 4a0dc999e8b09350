package qnext.external.services.sorting;

/**
 * A table model that keeps its rows ordered by its column comparator while a sort is active.
 */
public interface SortableTableModel
{
    /** Orders the rows by that column and keeps them ordered until clearSort. */
    void sortBy(int column, boolean ascending);

    /** Restores the rows' insertion order. */
    void clearSort();

    boolean isSortActive();
}
