/*
 * Wraps a byte count for table cells, with -1 meaning no size. toString turns the count into a
 * display string with B, KB or MB suffixes, or an empty string for -1. A plain BaseCellRenderer
 * shows that string, right-aligned. Sorting compares the raw byte counts.
 */
package qnext.external.services.common.gui.table.value;

import com.zalrelix.utility.Toolbox;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.BaseCellRenderer;
import qnext.external.services.lib.core.SortableValue;

public class SizeValue implements
   SortableValue,
   AlignedValue
{
	/**
	 * Shared sentinel; any instance holding -1 bytes displays empty, not only this one.
	 */
	public static final SizeValue EMPTY = new SizeValue( -1 );

	private long bytes;

	////////////////////////////////////////////////////////////////////////////
	// Construction methods.
	////////////////////////////////////////////////////////////////////////////

	public SizeValue( long bytes )
	{
		this.bytes = bytes;
	}

	public long getBytes()
	{
		return bytes;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setBytes( long bytes )
	{
		this.bytes = bytes;
	}

	/**
	 * Convert to visual string
	 */
	public String toString()
	{
		if ( -1 == bytes )
		{
			return "";
		}
		// Unit choice and rounding are left to Toolbox.bytesToDisplay.
		String display = Toolbox.bytesToDisplay( bytes, " B", " KB", " MB" );
		return display;
	}

	/**
	 * Compare to instance.
	 *
	 * @param	other	compare instance
	 */
	public int compareTo( SortableValue other )
	{
		// The other value must be a SizeValue; -1 sorts before every real size.
		if ( this.bytes > ( ( SizeValue ) other ).bytes )
		{
			return 1;
		}
		else if ( this.bytes < ( ( SizeValue ) other ).bytes )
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
		// No special renderer is needed, because the base renderer shows the toString text.
		return new BaseCellRenderer();
	}

	/**
	 * Text alignment
	 */
	public int getHorizontalAlignment( JTable table )
	{
		// Applied by BaseCellRenderer; -1 for vertical keeps the current alignment.
		return JLabel.RIGHT;
	}

	/**
	 * Vertical alignment.
	 */
	public int getVerticalAlignment( JTable table )
	{
		return -1;
	}
}
