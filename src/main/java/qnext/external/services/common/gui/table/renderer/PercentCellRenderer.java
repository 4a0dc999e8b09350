/*
 * Draws PercentValue cells. A value without a label becomes a panel holding a progress bar in the
 * selection color with a centered "N%" label over it, sized to the cell. A value with a label
 * shows that label as plain text. Other values get the base rendering. The base call runs first,
 * so the bar panel copies its font, colors and opacity.
 */
package qnext.external.services.common.gui.table.renderer;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.value.PercentValue;

public class PercentCellRenderer extends
    BaseCellRenderer
	implements TableCellRenderer
{
	////////////////////////////////////////////////////////////////////////////
	// Rendering methods.
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Render component.
	 */
	public Component getTableCellRendererComponent( JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column )
	{
		// Render text in standard table cell.
		if ( null != value && value instanceof PercentValue )
		{
			PercentValue percent = ( PercentValue ) value;
			// The returned component is this renderer, now carrying the base font, colors and
			// opacity that the panel copies below.
			Component component = super.getTableCellRendererComponent( table,
				value, isSelected, hasFocus, row, column );

			if ( percent.isEmptyLabel() )
			{
				setOpaque( false );

				// A new panel is built on each call; the null layout means children are placed
				// only by their bounds.
				JPanel panel1 = new JPanel();
				panel1.setLayout( null );

				// false excludes intercell spacing, so the panel matches the cell's drawn area.
				Rectangle rectangle1 = table.getCellRect( row, column, false );
				panel1.setBounds( 0, 0, rectangle1.width, rectangle1.height );

				JLabel label1 = new JLabel( percent.toString() + "%", SwingConstants.CENTER );
				label1.setBounds( 0, 0, rectangle1.width, rectangle1.height );

				label1.setFont( component.getFont() );
				label1.setForeground( component.getForeground() );

				panel1.setBackground( component.getBackground() );
				panel1.setOpaque( component.isOpaque() );

				JPanel panel2 = new JPanel();

				// Insets the bar by 2 pixels on each side: a 100x20 cell gives a 96x16 area.
				rectangle1.grow( -2, -2 );

				int percentNumber = percent.getPercent();
				// Integer math truncates: a 96 pixel area at 50 percent gives a 48 pixel bar, and
				// at 33 percent 31 pixels.
				int percentWidth = ( rectangle1.width * percentNumber ) / 100;

				panel2.setBackground( table.getSelectionBackground() );
				panel2.setBounds( 2, 2, percentWidth, rectangle1.height );

				// Add components to panel.
				panel1.add( label1 );
				// Swing paints the component at index 0 on top, so the label added first stays
				// over the bar.
				panel1.add( panel2 );

				return panel1;
			}
			else
			{
				// Label mode shows the label text on the opaque renderer itself.
				setText( percent.getLabel() );
				setFont( component.getFont() );
				setOpaque( true );
			}
		}
		else
		{
			// Non-PercentValue cells, including null, get the base rendering unchanged.
			return super.getTableCellRendererComponent( table,
				value, isSelected, hasFocus, row, column );
		}
		return this;
	}
}
