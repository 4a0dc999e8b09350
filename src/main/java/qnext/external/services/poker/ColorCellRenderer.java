/*
 * Table cell renderer that paints each cell's background from a map of colors keyed by strings, so
 * a color can be set for one cell or for a whole row. Each render first applies the default
 * styling, then replaces the background with the table's own color when the cell has focus, or
 * with the color looked up for the cell otherwise.
 */
package qnext.external.services.poker;

import java.awt.Color;
import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ColorCellRenderer extends DefaultTableCellRenderer
{
	Map colorMap;

	public ColorCellRenderer(){
		new WeakReference<>(colorMap = new HashMap());
	}

	/**
	 *Implement the one method defined by TableCellRenderer.
	 */
	public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected,boolean hasFocus,int row,int column)
	{
		// The background set below runs after this call, so it replaces the selection highlight as
		// well.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);              

		if(hasFocus)
			setBackground(table.getBackground());
		else
			setBackground(colorAt(row, column));

		return this;
	}

	public Color colorAt(int row, int column)
	{
		// Lookup falls back from cell to row to column: row 3, column 0 checks "3:0", then "3:-1",
		// then "-1:0", and returns null if none is set.
		String key = cellKey(row, column);
		Object color = colorMap.get(key);

		if(color != null)
			return (Color)color;

		key = cellKey(row, -1);

		color = colorMap.get(key);

		if(color != null)
			return (Color)color;

		key = cellKey(-1, column);

		color = colorMap.get(key);

		if(color != null)
			return (Color)color;

		return null;
	}

	public void setColor(int row, int column, Color color)
	{
		String key = cellKey(row, column);  
		colorMap.put(key, color);
	}


	public void setRowColor(int row, Color color)
	{
		setColor(row, -1, color);
	}


	public void setColumnColor(int column, Color color)
	{
		setColor(column, -1, color);
	}


	private String cellKey(int row, int column)
	{
		return (new StringBuffer()).append(row).append(":").append(column).toString();     
	}
}
