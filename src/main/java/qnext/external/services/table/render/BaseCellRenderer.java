/*
 * Renders table cells with the skin's font and foreground, a focus border on the lead row,
 * alternating row backgrounds and optional per-value alignment. When the table owns focus, the
 * lead selection row gets a left, middle or right border depending on the column, and every other
 * cell gets the plain border. Values implementing AlignedCell can override alignment for one call.
 * The fields alignedByCell and the two saved alignments carry state between calls, so the override
 * is undone on the next cell.
 */
package qnext.external.services.table.render;

import com.zalrelix.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import com.zalrelix.skin.SkinRegistry;
import qnext.external.services.table.sort.AlignedCell;

/**
 * &lt;p&gt;Trivial default cell renderer. &lt;/p&gt;
 */
public class BaseCellRenderer extends DefaultTableCellRenderer {

	/**
	 * Background of odd-indexed, unselected rows while striped is true.
	 */
	public Color alternateColor;
	public boolean striped = true;

	/**
	 * True when the previous call applied an AlignedCell alignment, so the next call restores the
	 * saved plain alignment first.
	 */
	private boolean alignedByCell = false;
	private int plainHorizontalAlignment;
	private int plainVerticalAlignment;

	protected static final boolean enabledByDefault = true;

	private static final Border plainBorder = qnext.external.services.common.gui.border.SkinBorders
			.getPlainBorder();
	private static final Border leftBorder = qnext.external.services.common.gui.border.SkinBorders
			.getFocusedFirstBorder();
	private static final Border middleBorder = qnext.external.services.common.gui.border.SkinBorders
			.getFocusedMiddleBorder();
	private static final Border rightBorder = qnext.external.services.common.gui.border.SkinBorders
			.getFocusedLastBorder();

	/**
	 * Creates default cell renderer.
	 */
	public BaseCellRenderer() {
		alternateColor = UIManager.getColor("Service.Color.List.Alternate");
	}

	// Implement the one method defined by TableCellRenderer.
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);

		super.setEnabled(table.isEnabled());

		// Get the attributes from the SkinRegistry and set the fonts/colors.
		ComponentAttributes _skinRegistry = SkinRegistry.getComponentAttributes();
		setFont(_skinRegistry.getFont());
		setForeground(_skinRegistry.getForeground());

		int lead = table.getSelectionModel().getLeadSelectionIndex();
		Border border = null;
		//If the table has focus and this row has the lead, draw a border
		if (true == table.isFocusOwner() && (lead == row)) {
			int columns = table.getColumnCount();
			// Column 0 is tested first, so a one-column table gets the left border.
			if (0 == column) {
				border = leftBorder;
			} else if ((columns - 1) == column) {
				border = rightBorder;
			} else {
				border = middleBorder;
			}
		} else {
			border = plainBorder;
		}
		setBorder(border);

		if (true == striped) {
			if (false == isSelected) {
				//set alternate rows background color
				if (1 == row % 2) {
					setBackground(alternateColor);
				} else {
					// restore orginal background color for rows that are
					// not alternate
					setBackground(table.getBackground());
				}
			}
		}

		// Saves alignment only when the last call did not override it, so an AlignedCell's
		// alignment never becomes the saved plain value.
		if (false == alignedByCell) {
			plainHorizontalAlignment = getHorizontalAlignment();
			plainVerticalAlignment = getVerticalAlignment();
		} else {
			setHorizontalAlignment(plainHorizontalAlignment);
			setVerticalAlignment(plainVerticalAlignment);
			alignedByCell = false;
		}

		if (null != value && value instanceof AlignedCell) {
			alignedByCell = true;
			AlignedCell cell = (AlignedCell) value;
			int horzAlign = cell.getHorizontalAlignment(table);
			// A negative value, such as -1, leaves the current alignment unchanged.
			if (horzAlign >= 0) {
				setHorizontalAlignment(horzAlign);
			}
			int vertAlign = cell.getVerticalAlignment(table);
			if (vertAlign >= 0){
				setVerticalAlignment(vertAlign);
			}
		}

		// The same component is returned for every cell, which is why alignment must be reset on
		// each call.
		return this;
	}

}
