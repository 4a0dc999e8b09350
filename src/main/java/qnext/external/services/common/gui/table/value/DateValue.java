/*
 * Holds a timestamp in milliseconds with a format code for table cells. DateCellRenderer, which
 * newRenderObject returns, reads the code to choose a pattern. Sorting goes by timestamp alone.
 * The cell is right-aligned horizontally and leaves vertical alignment to the renderer.
 */
package qnext.external.services.common.gui.table.value;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.DateCellRenderer;
import qnext.external.services.lib.core.SortableValue;

public class DateValue implements
	SortableValue,
	AlignedValue
{
	/**
	 * Codes read by the switch in DateCellRenderer; FORMAT_NONE and any other value give an empty
	 * cell.
	 */
	public static final int FORMAT_NONE = 0;
	public static final int FORMAT_DATE_TIME = 1;
	public static final int FORMAT_DATE = 2;
	public static final int FORMAT_TIME = 3;

	/**
	 * Shared sentinel matched by identity in the renderer; its -1 time sorts before any
	 * non-negative time.
	 */
	public static final DateValue EMPTY = new DateValue( -1, FORMAT_NONE );

	protected long timeMillis;
	protected int format;

	////////////////////////////////////////////////////////////////////////////
	// Construction methods.
	////////////////////////////////////////////////////////////////////////////

	public DateValue( long timeMillis, int format )
	{
		this.timeMillis = timeMillis;
		this.format = format;
	}

	public DateValue( DateValue other )
	{
		this.timeMillis = other.timeMillis;
		this.format = other.format;
	}

	public long getTimeMillis()
	{
		return timeMillis;
	}

	public int getFormat()
	{
		return format;
	}

	public void setTimeMillis( long timeMillis )
	{
		this.timeMillis = timeMillis;
	}

	public void setFormat( int format )
	{
		this.format = format;
	}

	/**
	 * The other value must be a DateValue or the cast throws; the format is ignored, so equal
	 * times compare as 0.
	 */
	public int compareTo( SortableValue other )
	{
		if ( this.timeMillis > ( ( DateValue ) other ).timeMillis )
		{
			return 1;
		}
		else if ( this.timeMillis < ( ( DateValue ) other ).timeMillis )
		{
			return -1;
		}
		else
		{
			return 0;
		}
	}

	public void setValue( Object value )
	{
	}

	public Object getValue()
	{
		return null;
	}

	public static TableCellRenderer newRenderObject()
	{
		return new DateCellRenderer();
	}

	/**
	 * Text alignment
	 */
	public int getHorizontalAlignment( JTable table )
	{
		// Applied by BaseCellRenderer on every render of this value.
		return JLabel.RIGHT;
	}

	/**
	 * Vertical alignment.
	 */
	public int getVerticalAlignment( JTable table )
	{
		// -1 tells BaseCellRenderer to keep the current vertical alignment.
		return -1;
	}
}
