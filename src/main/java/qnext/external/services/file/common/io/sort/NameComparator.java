/*
 * Compares two PersistentFile items for a sort. The folder test runs first and ignores the
 * direction, so folders lead whether the order is ascending or descending. Only items of the same
 * kind are compared by name, ignoring case.
 */
package qnext.external.services.file.common.io.sort;

import java.util.Comparator;

import qnext.external.services.file.common.io.PersistentFile;

/**
 * Orders files by their names, folders before files, ascending or descending.
 */
public class NameComparator implements Comparator {
    private final boolean ascending;

    public NameComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public int compare(Object o1, Object o2) {
        PersistentFile a = (PersistentFile) o1;
        PersistentFile b = (PersistentFile) o2;
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        // For example, "apple" against "Banana" is negative, so apple comes first when ascending
        // and last when descending.
        int result = a.getName().compareToIgnoreCase(b.getName());
        return ascending ? result : -result;
    }
}
