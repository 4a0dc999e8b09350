/*
 * Pairs a text with an icon index for table cells. IndexedCellRenderer, which newRenderObject
 * returns, shows the text and asks the table's IconTableModel for the icon at that index. Sorting
 * compares the text without regard to case and ignores the index. The cell is left-aligned
 * horizontally and leaves vertical alignment to the renderer.
 */
package qnext.external.services.common.gui.table.value;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.IndexedCellRenderer;
import qnext.external.services.lib.core.SortableValue;

/**
 * Table indexed string value
 */
public class IndexedStringValue implements
	SortableValue,
	AlignedValue
{
	/**
	 * Key passed to IconTableModel.getIcon; the default constructor leaves it 0 and the text null.
	 */
	protected int index;
	protected String text;

	////////////////////////////////////////////////////////////////////////////
	// Construction methods.
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Default constructor
	 */
	public IndexedStringValue()
	{
	}

	/**
	 * @param	index	image index
	 */
	public IndexedStringValue( int index, String text )
	{
		this.index = index;
		this.text = text;
	}

	/**
	 * Copy constructor
	 */
	public IndexedStringValue( IndexedStringValue other )
	{
		this.index = other.index;
		this.text = other.text;
	}

	public int getIndex()
	{
		return index;
	}

	public String getText()
	{
		return text;
	}

	public void setIndex( int index )
	{
		this.index = index;
	}

	public void setText( String text )
	{
		this.text = text;
	}

	public int compareTo( SortableValue other )
	{
		// The comparison ignores case, so "abc" sorts before "ABD"; a null text here throws, and
		// the other value must be an IndexedStringValue.
		return this.text.compareToIgnoreCase( ( ( IndexedStringValue ) other ).text );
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
		return new IndexedCellRenderer();
	}

	/**
	 * Text alignment
	 */
	public int getHorizontalAlignment( JTable table )
	{
		// Applied by BaseCellRenderer; -1 for vertical keeps the current alignment.
		return JLabel.LEFT;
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
		// May return null when the text was never set.
		return text;
	}
}
