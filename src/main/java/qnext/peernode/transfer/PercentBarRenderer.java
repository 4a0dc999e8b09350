/*
 * Draws table cells so that an Integer in column 4 shows as a percent bar. The bar is a reused
 * panel holding a centred "N%" label over a fill panel whose width follows the value, with fonts
 * and colours copied from the default renderer's component. A JLabel value is restyled the same
 * way and returned itself, while any other value keeps the default rendering.
 */
package qnext.peernode.transfer;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PercentBarRenderer extends DefaultTableCellRenderer {

  private JPanel barPanel = null;
  private JLabel percentLabel = null;
  private JPanel fillPanel = null;

  public PercentBarRenderer() {
  }

  public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // Rendering the bar cell as unselected keeps the normal cell background, so the fill, painted
    // in the selection colour, stays visible on selected rows.
    if (value instanceof Integer && column == 4) isSelected = false;

    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    if (value instanceof Integer && column == 4) {
      // Built once on the first bar cell and reused for every later one. With a null layout, the
      // children only appear where their setBounds calls place them.
      if (barPanel == null) {
        barPanel = new JPanel();
        percentLabel = new JLabel("", JLabel.CENTER);
        fillPanel = new JPanel();

        barPanel.setLayout(null);
        barPanel.add(percentLabel);
        barPanel.add(fillPanel);
      }

      Rectangle rectangle = table.getCellRect(row, column, false);
      barPanel.setBounds(0, 0, rectangle.width, rectangle.height);

      percentLabel.setText(((Integer)value).toString() + "%");
      percentLabel.setBounds(0, 0, rectangle.width, rectangle.height);
      percentLabel.setFont(component.getFont());
      percentLabel.setForeground(component.getForeground());

      barPanel.setBackground(component.getBackground());
      barPanel.setOpaque(component.isOpaque());

      // Shrinking by 2 per side leaves a margin. For example, a 104×20 cell at 50% gives
      // (100*50)/100 = 50 pixels of fill, placed at (2,2), and integer division drops any
      // fraction.
      rectangle.grow(-2, -2);
      int percent = ((Integer)value).intValue();
      int fillWidth = (rectangle.width * percent) / 100;
      fillPanel.setBackground(table.getSelectionBackground());
      fillPanel.setBounds(2, 2, fillWidth, rectangle.height);

      return(barPanel);
    }
    else if (value instanceof JLabel) {
      JLabel label = (JLabel)value;
      // Copying the default component's border and colours lets a label value show selection and
      // focus like its neighbouring cells.
      label.setBorder(((JComponent)component).getBorder());
      label.setFont(component.getFont());
      label.setBackground(component.getBackground());
      label.setForeground(component.getForeground());
      label.setOpaque(component.isOpaque());
      return(label);
    }

    return(component);
  }
}
