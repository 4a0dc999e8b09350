/*
 * Wraps a list renderer and a table renderer, lets each draw the cell first, and then adjusts the
 * label it returns. In the table, Long values are turned into byte-count text and Date values into
 * short date-time text before they are handed over. The original value, not the converted one,
 * then decides the icon and the alignment.
 */
package com.zalrelix.common.dialog.choosers.file;

import com.zalrelix.common.dialog.util.FileInfo;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the files of the file chooser with the list's and the table's own renderers: names with
 * their icons, sizes right aligned, dates in the short local form.
 */
class FileCellRenderer implements ListCellRenderer, TableCellRenderer
{
	private final ListCellRenderer listRenderer;

	private final TableCellRenderer tableRenderer;

	/**
	 * One formatter is made once and reused for every date cell.
	 */
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	public FileCellRenderer(ListCellRenderer listRenderer, TableCellRenderer tableRenderer)
	{
		this.listRenderer = listRenderer;
		this.tableRenderer = tableRenderer;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		Component c = listRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The icon is added only when the wrapped renderer returns a label and the value is a
		// FileInfo; any other component is returned untouched.
		if (c instanceof JLabel && value instanceof FileInfo)
			((JLabel) c).setIcon(((FileInfo) value).getIcon());
		return c;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		// Other values pass through unchanged, and a null size (the size column of a folder) stays
		// null.
		Object shown = value;
		if (value instanceof Long)
			shown = Toolbox.bytesToDisplay(((Long) value).longValue(), " B", " KB", " MB");
		else if (value instanceof Date)
			shown = dateFormat.format((Date) value);
		Component c = tableRenderer.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
		if (c instanceof JLabel)
		{
			JLabel label = (JLabel) c;
			// Non-file cells get their icon cleared, so an icon set on a name cell does not stay
			// on a label that is returned again for another cell.
			label.setIcon((value instanceof FileInfo) ? ((FileInfo) value).getIcon() : null);
			// Only sizes are right aligned, and every other cell resets to left, because the label
			// may be reused.
			label.setHorizontalAlignment((value instanceof Long) ? SwingConstants.RIGHT : SwingConstants.LEFT);
		}
		return c;
	}
}
