package qnext.external.services.table.sort;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.table.render.TextCellRenderer;

/**
 * <code>SortableCell</code> is used as a value for a 
 * cell in a renderable table row.  The <code>TextCellRenderer</code> handles 
 * objects of this type.
 */
public class SortableCell implements ComparableValue, AlignedCell {
	/**
	 * The no-arg constructor leaves this at 0 and text at null.
	 */
	protected int iconIndex;
	protected String text;

    /**
     * Creates a new <code>SortableCell</code> object with nothing for the <code>iconIndex</code> or its <code>text</code>.
     * 
     */
	public SortableCell() {}

    /**
     * Creates a new <code>SortableCell</code> object with the passed <code>iconIndex</code> and its <code>text</code>.
     *  
     * @param 	iconIndex
     * 			icon index integer value to be assigned
     * @param 	text
     * 			the cell text
     */
    public SortableCell(int iconIndex, String text) {
		this.iconIndex = iconIndex;
		this.text = text;
	}

    /**
     * Give this other <code>SortableCell</code> reference, creates a new <code>SortableCell</code> object with the <code>other</code> 
     * <code>SortableCell</code> <code>iconIndex</code> and its <code>text</code>. 
     *  
     * @param	other
     * 			a reference to another <code>SortableCell</code>
     */
    public SortableCell(SortableCell other) {
		// other must be non-null. Both fields are copied, and the new cell shares the same String
		// reference.
		this.iconIndex = other.iconIndex;
		this.text = other.text;
	}

    /**
	 * Returns this <code>SortableCell</code> header icon index
	 *  
	 * @return 	a <code>int</code> value representing this integer header icon index 
	 */
	public int getIconIndex() {
		return iconIndex;
	}

    /**
	 * Returns this <code>SortableCell</code> <code>text</code>
	 * 
	 * @return 	a <code>String</code> value representing this cell <code>text</code> 
	 */
	public String getText() {
		return text;
	}

    /**
     * Assigns the header icon index to this cell
     * 
     * @param 	iconIndex
     * 			a <code>int</code> value representing this integer header icon index 
     */
	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}

    /**
     * Assigns a <code>text</code> to this cell
     * 
     * @param 	text
     * 			a <code>String</code> value representing this cell <code>text</code>
     */
	public void setText(String text) {
		this.text = text;
	}

    /**
     * Performs a case-insensitive text compare 
     * of the two <code>SortableCell</code> objects
     *  
     * @param 	obj
     * 			the ComparableValue
     * @return 	a negative value if <code>this</code> &lt; <code>obj</code>; 0 if <code>this</code> =  <code>obj</code>;
     * 			a positive value if <code>this</code> &gt; <code>obj</code>
     */
	public int compareTo(ComparableValue obj) {
		// Casts obj to SortableCell, so any other ComparableValue throws ClassCastException. A
		// null text sorts before any non-null text. Case is ignored, so "apple" and
		// "Apple" compare as 0.
		String otherText = ((SortableCell) obj).text;
		if (text == null) return (otherText == null) ? 0 : -1;
		if (otherText == null) return 1;
		return text.compareToIgnoreCase(otherText);
	}

	public void setValue(Object other) {}

	/**
	 * Return a null
	 * @return null
	 */
	public Object getValue() {
		// Always null, whatever setValue received. The cell's content lives only in iconIndex and
		// text.
		return null;
	}

    /**
	 * Creates a renderer for cells of this type.
	 *  
	 * @return	a new <code>TextCellRenderer</code> 
	 */
	public static TableCellRenderer newRenderObject() {
		return new TextCellRenderer();
	}

	public int getHorizontalAlignment(JTable table) {
		// Always left-aligned. BaseCellRenderer applies this because it is >= 0.
		return JLabel.LEFT;
	}
	public int getVerticalAlignment(JTable table) {
		// -1 tells BaseCellRenderer to keep its current vertical alignment, since only values >= 0
		// are applied.
		return -1;
	}

	/**
	 * Returns null when no text was set.
	 */
	public String toString() {return text;}
}
