/*
 * Contract a table model implements to be reordered by header clicks.
 */
package qnext.external.services.common.gui.table.header;

public interface SortableModel {
    public void setSortAscending(int columnIndex, boolean ascending);
    public void clearSort();
}
