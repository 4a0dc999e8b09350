package qnext.external.services.common.gui.table.multitypetablemodel.renderer;

import com.zalrelix.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.SkinBorders;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.table.value.AlignedValue;

/**
 * StripedCellRenderer provides the default styling for cells of
 * {@link javax.swing.JTable}: alternating row colors, a focus border
 * chosen by column position and the alignment requested by the cell value.
 */
public class StripedCellRenderer extends DefaultTableCellRenderer
{

	/**
	 * if true, we will stripe the background of odd rows with an alternate
	 * color. Default is true.
	 */
	public boolean stripedRows = true;

	public Color alternateColor;

	protected final static boolean zebraEnabled = true;

	/**
	 * Created once in the static block and shared by every instance of this renderer.
	 */
	private final static Border unfocusedBorder;
	
	private final static Border firstColumnBorder ;

	private final static Border middleBorder ;

	private final static Border lastColumnBorder ;


	/*
	 * Static initialization code
	 */
	static
	{
		unfocusedBorder = SkinBorders.unfocusedBorder();
		firstColumnBorder = SkinBorders.firstCellFocusBorder();
		middleBorder = SkinBorders.middleCellFocusBorder();
		lastColumnBorder = SkinBorders.lastCellFocusBorder();
	}
	
	public StripedCellRenderer()
	{
		// Read once per instance, so a later change to this UIManager key does not reach existing
		// renderers.
		this.alternateColor = UIManager
				.getColor ("Service.Color.List.Alternate");
	} // end constructor


	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent (javax.swing.JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		// first call the default, in concept this initializes the row states.
		super.getTableCellRendererComponent (table, value, isSelected, hasFocus,
				row, column);
		// Mirrors the table's enabled state so a disabled table paints its cells disabled.
		super.setEnabled (table.isEnabled ());

		// use attributes approach, only set the ones we are changing.
		ComponentAttributes situationalAttrib = SkinComponentBase
				.getStandardAttributes ();
		// Font and foreground come from the skin context on every call, replacing what the
		// superclass copied from the table.
		Font font = situationalAttrib.getFont ();
		Color fg = situationalAttrib.getForeground ();
		this.setFont (font);
		this.setForeground (fg);

		Border cellBorder = null;
		
		/*
		 * On the lead row of a focused table every cell gets a border chosen
		 * by its column position: first, last or inner column.
		 */
		int focusedRow = table.getSelectionModel().getLeadSelectionIndex();
		// Only the lead selection row of the table that holds keyboard focus gets position
		// borders. The hasFocus argument is not consulted, and every other cell gets
		// unfocusedBorder.
		if ( (true == table.isFocusOwner())
				&& (focusedRow == row))
		{
			// With a single column, column 0 matches first, so that cell takes firstColumnBorder
			// rather than lastColumnBorder.
			int lastColumn = table.getColumnCount() - 1;
			if (0 == column)
			{
				// top left box
				cellBorder = firstColumnBorder;
			}
			else if (lastColumn == column)
			{
				// top right box
				cellBorder = lastColumnBorder;
			}
			else
			{
				// inner box
				cellBorder = middleBorder;
			}
		}
		else
		{
			// anything else
			cellBorder = unfocusedBorder;
		}
		
		this.setBorder (cellBorder);

		// Selected rows keep the selection background set by the superclass. Rows 1, 3, 5 take
		// alternateColor and even rows take the table background. When striping is off, the
		// superclass background stays.
		if ( (true == this.stripedRows)
				&& (false == isSelected))
		{
			// DefaultTableCellRenderer does not alternate row colors itself.
			if (1 == (row % 2))
			{
				// alternate every other row
				this.setBackground (this.alternateColor);
			}
			else
			{
				// pick up the one from the table
				this.setBackground (table.getBackground ());
			}
		}

		// handle any special alignment requested.
		if ( (null != value)
				&& true == (value instanceof AlignedValue))
		{
			AlignedValue aVal = (AlignedValue) value;
			int hAlign = aVal.getHorizontalAlignment (table);
			// A negative alignment leaves the current one in place. This component is returned for
			// every cell, so an alignment set here stays until another value changes it.
			if (0 <= hAlign)
			{
				this.setHorizontalAlignment (hAlign);
			}

			int vAlign = aVal.getVerticalAlignment (table);
			if (0 <= vAlign)
			{
				this.setVerticalAlignment (vAlign);
			}
		}

		return this;
	} // end getTableCellRendererComponent



} // end class StripedCellRenderer
