package qnext.external.services.common.gui.table.cell.striped;

import com.zalrelix.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.SkinBorders;
import qnext.external.services.common.gui.table.cell.alignment.AlignmentProvider;
import qnext.external.services.common.gui.skinsupport.SkinScreen;

/**
 * Renderer that supports alternate colored rows in the table.
 */
public class AlternatingRowRenderer extends DefaultTableCellRenderer {

	public Color alternateColor;
	public boolean stripeEnabled = true;
	
	protected static final boolean alternatingRows = true;

	// Borders for cells without focus and for the first, middle and last cells of the focused row
	private static final Border defaultBorder = SkinBorders.defaultBorder();
	private static final Border firstCellBorder = SkinBorders.firstCellFocusBorder();
	private static final Border middleCellBorder = SkinBorders.middleCellFocusBorder();
	private static final Border lastCellBorder = SkinBorders.lastCellFocusBorder();

/**
 * Constructs an <code>AlternatingRowRenderer</code> that uses the
 * alternate list color for odd rows.
 */	
	public AlternatingRowRenderer() {
		// Read once, so later changes to this UIManager entry are not picked up by an existing
		// renderer.
		alternateColor = 
			UIManager.getColor("Service.Color.List.Alternate");
	}    
	
	/**
	 * Sets the renderer colors and returns this component.
	 * @see DefaultTableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
								boolean isSelected, boolean hasFocus,
								int row, int column) {
		// Called first so the font, foreground, border and background set below replace what the
		// superclass chose.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		super.setEnabled(table.isEnabled());
        // Everything below overrides the UIResource super classes
        // select colors and fonts
        ComponentAttributes attrStandard = SkinScreen.getStandardAttributes();
        setFont(attrStandard.getFont());
        setForeground(attrStandard.getForeground());

        // This row has focus
        int lsi = table.getSelectionModel().getLeadSelectionIndex();
        
        // Do we have focus, and are we the row in focus?
        Border border = null;
		// The focus border appears only while the table owns focus, and only on the lead selection
		// row. In a single-column table, column 0 gets the first-cell border.
		if ((true == table.isFocusOwner()) && (lsi == row))
		{
		    // Yes!
		    int columns = table.getColumnCount();
		    if (0 == column)
		    {
		        border = firstCellBorder;
		    }
		    else if (columns - 1 == column)
		    {
		        border = lastCellBorder;
		    }
		    else
		    {
		        border = middleCellBorder;
		    }
		}
		else
		{
		    // No - no focus border
		    border = defaultBorder;
		}
		setBorder(border);
		
		if (true == stripeEnabled)
		{
			// Selected rows keep the selection background set by the superclass. With striping
			// off, the superclass background stays.
			if (false == isSelected)
		    {
				// Odd view rows (1, 3, ...) get the alternate color, and even rows get the table
				// background.
				if (1 == row % 2 ) {
					setBackground(alternateColor);
				} else {
					setBackground(table.getBackground());				
				}
		    }
		}
		// Okay - see if we should provide a special alignment
		if ((null != value) && (value instanceof AlignmentProvider))
		{
			AlignmentProvider alignmentProvider = (AlignmentProvider)value;
			
			/* Set the special alignment */
			int alignment = alignmentProvider.getHorizontalAlignment(table);
			// A negative value means no preference. Zero is accepted because SwingConstants.CENTER
			// is 0. Since this renderer is shared, an alignment set here stays for later cells
			// that set none.
			if (0 <= alignment)
			{
				setHorizontalAlignment(alignment);
			}

			alignment = alignmentProvider.getVerticalAlignment(table);
			if (0 <= alignment)
			{
				setVerticalAlignment(alignment);
			}
		}
		
		return this;
	}
}
