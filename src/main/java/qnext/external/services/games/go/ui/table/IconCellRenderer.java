/*
 * Table cell renderer that moves the icon set by its TextCellRenderer parent into a child panel.
 * Each call clears the label's own icon, pads the text with spaces to leave room, swaps in a new
 * panel and returns the component the parent produced.
 */
package qnext.external.services.games.go.ui.table;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;

import qnext.external.services.table.render.TextCellRenderer;

class IconCellRenderer extends TextCellRenderer
{
   private static final String PADDING = "                    ";  // leaves room for the icon before the text
   private static final int PANEL_WIDTH = 62;
   private static final int PANEL_HEIGHT = 50;

   @Override
   public Component getTableCellRendererComponent(
      JTable table, Object val, boolean isSelected, boolean hasFocus, int row, int col)
   {
      Component cell = super.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, col);

      setFont(table.getFont());
      setForeground(table.getForeground());

      Icon icon = getIcon();            // may be null

      IconPanel panel = new IconPanel(icon);

      // The icon is cleared so it is drawn only by the panel and not a second time by the label.
      setIcon(null);
      setText(PADDING + getText());

      // removeAll keeps one panel at a time when this renderer is reused across cells.
      removeAll(); // clear the current panel
      add(panel); // add our panel to show the icon

      return cell;
   }

   private class IconPanel extends JPanel
   {
      private final Icon icon;

      public IconPanel(Icon icon)
      {
         this.icon = icon;

         int width = PANEL_WIDTH;
         int height = PANEL_HEIGHT + 2;

         setSize(width, height);
         setOpaque(false);
      }

      @Override
      protected void paintComponent(Graphics g)
      {
         super.paintComponent(g);

         if (null != icon)
         {
            // Centred horizontally: at the panel's set width of 62, a 16-pixel-wide icon starts at
            // x = 23.
            int x = (getWidth() - icon.getIconWidth()) / 2;   // center
            int y = 1; // one pixel below the top

            icon.paintIcon(this, g, x, y);
         }
      }
   }
}
