/*
 * Holds a fixed piece of text that the cell shows as-is and sorts without regard to case.
 */
package qnext.external.services.sphoto.common.gui.phototable.cells;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.cells.TableCell;
import qnext.external.services.common.gui.table.renderer.BaseCellRenderer;

/**
 * Basic string cell.
 * 
 */

public class StringCell implements TableCell
{
	public static final StringCell EMPTY = new StringCell("");

	private final String text;

	public StringCell(String text)
	{
		this.text = text;
	}

	public int compareTo(TableCell o)
	{
		StringCell sc = (StringCell) o;
		// Case-insensitive, so abc sorts before ABD; a cell built with null text throws
		// NullPointerException when compared.
		return text.compareToIgnoreCase(sc.text);
	}

	@Override
	public String toString()
	{
		return text;
	}

	public Object getValue()
	{
		return null;
	}

	public void setValue(Object o)
	{
	}

	public static TableCellRenderer newRenderObject()
	{
		return new BaseCellRenderer();
	}
}
