package qnext.external.services.common.gui.table.cell.alignment;

import javax.swing.JTable;

/**
 * Interface which, if implemented, should return the correct 
 * horizontal and vertical alignment that should be used
 * by the TableCellRenderer - 
 * <BR/><B>NOTE:</B> This only works for JLabel that are CellRenderers
 * <BR/><BR/>Typically, the cell value will implement this interface if
 * there is a need/requirement for the cell to use a specialized alignment
 * over and above the standard justification and alignment provided by the 
 * table the cell is being shown in.
 */
public interface AlignmentProvider {
	/**
	 * Return the alignment that should be used.
	 * @return The horizontal alignment of the cell, or -1 if it does not matter
	 */
	public int getHorizontalAlignment(JTable table);

	/**
	 * Return the alignment that should be used.
	 * @return The vertical alignment of the cell, or -1 if it does not matter
	 */
	public int getVerticalAlignment(JTable table);
}
