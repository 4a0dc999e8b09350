package qnext.external.services.table.render;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import qnext.external.services.table.MultiTypeTableModel;
import qnext.external.services.table.sort.SortableCell;

/**
 * Renderer for the <code>SortableCell</code> object.
 */
public class TextCellRenderer extends BaseCellRenderer {

	/** Standard BaseCellRenderer entry point. */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column) {

		// The table's model is expected to be a MultiTypeTableModel,
		// which provides the cell icons.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Cast for every value, so a table whose model is not a MultiTypeTableModel throws
		// ClassCastException even for other cell types.
		MultiTypeTableModel model = (MultiTypeTableModel)table.getModel();
		if (value != null && value instanceof SortableCell) {
			SortableCell cellValue = (SortableCell)value;
			String text = cellValue.getText();
			if (text != null) {
				setText(text);
			} else {
				// Null text is shown as a single space.
				setText(" ");
			}
			Icon icon = model.getHeaderIcon(cellValue.getIconIndex());
			// The icon comes from the model using the cell's index. It is only set when the model
			// returns one.
			if (icon != null) {
				setIcon(icon);
			}
		}

		return this;
	}

}
