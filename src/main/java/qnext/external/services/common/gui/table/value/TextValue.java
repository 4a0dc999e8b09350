/*
 * Wraps a string for table cells, shown centered by a plain BaseCellRenderer through toString.
 * Sorting is case-sensitive, unlike IndexedStringValue.
 */
package qnext.external.services.common.gui.table.value;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.BaseCellRenderer;
import qnext.external.services.lib.core.SortableValue;

public class TextValue implements SortableValue, AlignedValue
{
	private String text;

	public TextValue( String text )
	{
		this.text = text;
	}

	public String getText()
	{
		return this.text;
	}

	public void setText( String text )
	{
		this.text = text;
	}

	public String toString()
	{
		// A null text gives a null string, and the cell shows nothing.
		return this.text;
	}

	public int compareTo( SortableValue other )
	{
		// Case-sensitive, so "B" sorts before "a"; a null text throws, and the other value must be
		// a TextValue.
		return this.text.compareTo( ( ( TextValue ) other ).text );
	}

	public void setValue( Object value )
	{
	}

	public Object getValue()
	{
		return null;
	}

	/**
	 * Create the renderer for this value type.
	 *
	 * @return	new renderer object
	 */
	public static TableCellRenderer newRenderObject()
	{
		return new BaseCellRenderer();
	}

	/**
	 * Text alignment
	 */
	public int getHorizontalAlignment( JTable table )
	{
		// Applied by BaseCellRenderer on every render of this value.
		return JLabel.CENTER;
	}

	/**
	 * Vertical alignment.
	 */
	public int getVerticalAlignment( JTable table )
	{
		return -1;
	}
}
