/*
 * Holds an image's width and height as one cell that displays as WxH, sorts by pixel area and
 * spans two columns.
 */
package qnext.external.services.sphoto.common.gui.phototable.cells;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.cells.SpanningCell;
import qnext.external.services.common.gui.table.model.cells.TableCell;
import qnext.external.services.common.gui.table.renderer.BaseCellRenderer;

/**
 * Keeps track of a width and height pair as one value.
 * 
 */

public class SizeCell implements TableCell, SpanningCell
{
	/**
	 * Shared placeholder whose -1 sides render as an empty string.
	 */
	public static final SizeCell UNSET = new SizeCell(-1, -1);

	private int width;
	private int height;

	public SizeCell(int w, int h)
	{
		width = w;
		height = h;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public long getArea()
	{
		// The product is computed in int and then widened, so 800x600 gives 480000.
		return (width * height);
	}

	@Override
	public String toString()
	{
		String s = "";
		// If either side is -1, meaning unknown, the cell shows nothing instead of a partial size.
		if(-1 != width &&
			-1 != height)
		{
			s = String.valueOf(width) + "x" + String.valueOf(height);
		}
		return s;
	}

	public int compareTo(TableCell o)
	{
		SizeCell sc = (SizeCell) o;
		// Orders by area alone, so 600x800 and 800x600 compare equal.
		long result = (getArea() - sc.getArea());
		if(result < 0)
		{
			return -1;
		}
		else if(0 == result)
		{
			return 0;
		}
		return 1;
	}

	public Object getValue()
	{
		return null;
	}

	public void setValue(Object value)
	{
	}

	public static TableCellRenderer newRenderObject()
	{
		return new BaseCellRenderer();
	}

	// Implements SpanningCell

	public int getDefaultSpan(JTable table)
	{
		// Requests a default span of two columns.
		return 2;
	}

	public int getFixedWidth(JTable table)
	{
		return -1;
	}
}
