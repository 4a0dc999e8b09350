package qnext.external.services.common.gui.table.value;

import javax.swing.JTable;

/**
 * A table cell value that says how it is aligned in its cell.
 */
public interface AlignedValue
{
	public int getHorizontalAlignment(JTable table);

	/** A negative value leaves the cell's vertical alignment as it is. */
	public int getVerticalAlignment(JTable table);
}
