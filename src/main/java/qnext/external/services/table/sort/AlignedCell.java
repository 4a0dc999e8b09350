package qnext.external.services.table.sort;

import javax.swing.JTable;

/**
 * A cell value that says how its renderer aligns it; a negative alignment keeps the renderer's.
 */
public interface AlignedCell
{
    int getHorizontalAlignment(JTable table);

    int getVerticalAlignment(JTable table);
}
