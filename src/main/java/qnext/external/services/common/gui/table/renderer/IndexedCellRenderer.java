/*
 * Draws IndexedStringValue cells as text with an icon, which it looks up in the table's
 * IconTableModel by the value's index. The base renderer's borders, stripes and left alignment are
 * applied first.
 */
package qnext.external.services.common.gui.table.renderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import qnext.external.services.common.gui.table.IconTableModel;
import qnext.external.services.common.gui.table.value.IndexedStringValue;

public class IndexedCellRenderer extends BaseCellRenderer
{
	////////////////////////////////////////////////////////////////////////////
	// Rendering methods.
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Render component
	 */
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
		// Render text in standard table cell
		super.getTableCellRendererComponent(table,
			value, isSelected, hasFocus, row, column);

		// The model must be an IconTableModel for every cell this renders, including cells that
		// hold other values, or the cast throws.
		IconTableModel model = ( IconTableModel )table.getModel();
		if ( ( null != value ) && ( value instanceof IndexedStringValue ) )
		{
			IndexedStringValue image = ( IndexedStringValue )value;
			String text = image.getText();

			if ( null != text )
			{
				setText( text );
			}
			else
			{
				// Null text is shown as a single space.
				setText( " " );
			}

			// The icon comes from the model by index; when it returns null, no icon is set here.
			Icon icon = model.getIcon( image.getIndex() );
			if ( null != icon )
			{
				setIcon( icon );
			}
		}
		return this;
	}
}
