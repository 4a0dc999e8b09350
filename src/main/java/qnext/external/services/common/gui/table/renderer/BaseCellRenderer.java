/*
 * Renders table cells as skinned labels. After the standard label setup it applies the skin's font
 * and foreground, picks a border from the row's focus state and the cell's column position,
 * stripes unselected rows and applies the alignment of AlignedValue cells. Subclasses call this
 * method first and then change text or icon on the same returned component.
 */
package qnext.external.services.common.gui.table.renderer;

import com.zalrelix.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.SkinBorders;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.table.value.AlignedValue;

public class BaseCellRenderer extends DefaultTableCellRenderer
{
	//////////////////////////////////////////////////////////////////////////////
	// Internal data.
	//////////////////////////////////////////////////////////////////////////////

	public Color alternateColor;
	/**
	 * Checked on every render; when false, the background stays as the superclass set it.
	 */
	public boolean stripedRows = true;

	protected final static boolean SHOW_STRIPES = true;

	/**
	 * Borders are fetched once when the class loads and shared by every instance.
	 */
	private static final Border plainBorder = SkinBorders.getPlainBorder();
	private static final Border focusedFirstBorder = SkinBorders.getFocusedFirstBorder();
	private static final Border focusedMiddleBorder = SkinBorders.getFocusedMiddleBorder();
	private static final Border focusedLastBorder = SkinBorders.getFocusedLastBorder();

	//////////////////////////////////////////////////////////////////////////////
	// Construction methods.
	//////////////////////////////////////////////////////////////////////////////

	public BaseCellRenderer()
	{
		// Read once per renderer, so later UIManager changes don't reach renderers that already
		// exist.
		alternateColor = UIManager.getColor( "Service.Color.List.Alternate" );
	}

	public Component getTableCellRendererComponent( JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column )
	{
		// Render text in standard table cell.
		super.getTableCellRendererComponent( table,
			value, isSelected, hasFocus, row, column );
		// Mirrors the table's enabled state so a disabled table renders its cells disabled.
		super.setEnabled( table.isEnabled() );

		// Runs after the superclass call, so the skin font and foreground replace whatever it set,
		// including on selected cells.
		ComponentAttributes attributes = SkinComponentBase.getStandardAttributes();
		setFont( attributes.getFont() );
		setForeground( attributes.getForeground() );

		ListSelectionModel selectionModel = table.getSelectionModel();
		// The whole lead row gets the focus outline, not just the cell whose hasFocus flag is set.
		int leadIndex = selectionModel.getLeadSelectionIndex();

		Border focusBorder = null;
		if ( true == table.isFocusOwner() &&
			leadIndex == row )
		{
			int columnCount = table.getColumnCount();

			// Border pieces are chosen so that the first, middle and last cells join into one
			// outline around the row; in a one-column table, column 0 takes the first border.
			if ( 0 == column )
			{
				focusBorder = focusedFirstBorder;
			}
			else
			{
				if ( columnCount - 1 == column )
				{
					focusBorder = focusedLastBorder;
				}
				else
				{
					focusBorder = focusedMiddleBorder;
				}
			}
		}
		else
		{
			// Replaces any focus border the superclass installed.
			focusBorder = plainBorder;
		}

		setBorder( focusBorder );

		if ( ( true == stripedRows ) && ( false == isSelected ) )
		{
			// Odd rows such as 1 and 3 get the alternate color, and rows 0 and 2 the table
			// background; selected rows keep the selection background from the superclass.
			if ( 1 == ( row % 2 ) )
			{
				setBackground( alternateColor );
			}
			else
			{
				setBackground( table.getBackground() );
			}
		}

		// Alignment adjust.
		if ( ( null != value ) && ( value instanceof AlignedValue ) )
		{
			AlignedValue aligned = ( AlignedValue ) value;
			int horizontalAlign = aligned.getHorizontalAlignment( table );
			// A negative value means keep the current alignment; for example, DateValue returns -1
			// for vertical.
			if ( horizontalAlign >= 0 )
			{
				setHorizontalAlignment( horizontalAlign );
			}
			int verticalAlign = aligned.getVerticalAlignment( table );
			if ( verticalAlign >= 0 )
			{
				setVerticalAlignment( verticalAlign );
			}
		}
		return this;
	}
}
