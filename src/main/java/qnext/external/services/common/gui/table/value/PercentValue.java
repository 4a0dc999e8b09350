/*
 * Holds a percent number and an optional label for table cells. PercentCellRenderer, which
 * newRenderObject returns, draws a bar when the label is null and shows the label text otherwise.
 * Sorting compares only the number. toString gives the label, or the bare number when there is
 * none, and the renderer adds "%" in bar mode.
 */
package qnext.external.services.common.gui.table.value;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.PercentCellRenderer;
import qnext.external.services.lib.core.SortableValue;

/**
 * Table percent value
 */
public class PercentValue implements SortableValue, AlignedValue
{
	protected int percent;
	/**
	 * Null selects bar mode in PercentCellRenderer.
	 */
	protected String label;

	////////////////////////////////////////////////////////////////////////////
	// Construction methods.
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Construction with numeric percent and custom text
	 */
	public PercentValue( int percent, String label )
	{
		this.percent = percent;
		this.label = label;
	}

	/**
	 * Construction with numeric percent only
	 */
	public PercentValue( int percent )
	{
		this.percent = percent;
		// Without a label the cell renders as a bar.
		this.label = null;
	}

	public PercentValue( PercentValue other )
	{
		this.percent = other.percent;
		this.label = other.label;
	}

	public int getPercent()
	{
		return percent;
	}

	/**
	 * Check if the specified percent item is fully completed.
	 */
	public boolean isComplete()
	{
		// True only at exactly 100; 99 and 101 both return false.
		return ( 100 == percent );
	}

	public boolean isEmptyLabel()
	{
		// Only null counts as empty; an empty string is a label and renders as blank text, not a
		// bar.
		return ( null == label );
	}

	public String getLabel()
	{
		return label;
	}

	public void setPercent( int percent )
	{
		this.percent = percent;
	}

	public void setLabel( String label )
	{
		this.label = label;
	}

	public void setPercentAndLabel( int percent, String label )
	{
		this.percent = percent;
		this.label = label;
	}

	public int compareTo( SortableValue other )
	{
		// The other value must be a PercentValue; labels don't affect the order.
		if ( this.percent > ( ( PercentValue ) other ).percent )
		{
			return 1;
		}
		else if ( this.percent < ( ( PercentValue ) other ).percent )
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

	/**
	 * Text alignment.
	 */
	public int getHorizontalAlignment( JTable table )
	{
		// Used in label mode only; in bar mode the renderer builds its own centered label.
		return JLabel.RIGHT;
	}

	/**
	 * Vertical alignment.
	 */
	public int getVerticalAlignment( JTable table )
	{
		return -1;
	}

	/**
	 * Representation.
	 */
	public String toString()
	{
		// With no label, percent 42 gives "42", which the bar renderer shows as "42%".
		if ( null == label )
		{
			return Integer.toString( percent );
		}
		else
		{
			return label;
		}
	}

	public static TableCellRenderer newRenderObject()
	{
		return new PercentCellRenderer();
	}
}
