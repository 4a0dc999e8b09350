/*
 * Table cell renderer that lets a cell hold a ready-made JLabel. The default renderer runs first
 * to get the selection and focus look for the cell, then its font, colors, border and opacity are
 * copied onto the label, which is returned in its place; any other value renders as the default
 * renderer draws it.
 */
package qnext.peernode.message.external;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class LabelTableCellRenderer extends DefaultTableCellRenderer 
{
  /**
   * Renders a JLabel value with the look of the default renderer.
   */
  public java.awt.Component getTableCellRendererComponent( JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
  {                
        // The super call sets the colors and border for this cell's selected and focused state,
        // and the copies below take those values.
        JComponent rendComp = (JComponent) super.getTableCellRendererComponent( table, value,
        isSelected, hasFocus, row, column);

        if ( value instanceof javax.swing.JLabel)
        {
                JLabel renderLabel = (JLabel) value;
	        renderLabel.setFont( rendComp.getFont());
                Color color=rendComp.getBackground();
                 renderLabel.setBackground( color);
                color = rendComp.getForeground();
                renderLabel.setForeground( color);
                Border border = rendComp.getBorder();
                renderLabel.setBorder( border);
                // Opacity is copied too, so the label paints the copied background exactly when
                // the default renderer would.
                renderLabel.setOpaque( rendComp.isOpaque());
                // The label in the model is itself changed and returned, so it keeps these
                // settings after rendering.
                return renderLabel;
        }
        return rendComp;
  }
}
