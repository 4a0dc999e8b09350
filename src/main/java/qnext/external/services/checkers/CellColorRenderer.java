/*
 * Paints JTable cell backgrounds from a map of colors stored per cell, per row and per column. The
 * table calls getTableCellRendererComponent for each cell. That method lets the default renderer
 * set the text and selection state, then replaces the background with the result of getColor. The
 * setters all store under a "row:column" string key, with -1 in place of the row or column for a
 * whole column or row.
 */
package qnext.external.services.checkers;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CellColorRenderer extends DefaultTableCellRenderer {

   Map colors;

           public CellColorRenderer() {
               colors = new HashMap();
           }


   public Component getTableCellRendererComponent(JTable table,
                          Object value,
                          boolean isSelected,
                          boolean hasFocus,
                          int row,
                          int column) {

     super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

     // A selected cell takes the table's own background, so no stored color shows while it is
     // selected.
     if (isSelected) {
       setBackground(table.getBackground());
     } else {
       setBackground( getColor(row, column) );
    }

     return this;
  }


  /**
   * For example, after setRowColor(2, red) and setColumnColor(1, blue), cell (2,1) gets red,
   * because key "2:-1" is tried before "-1:1"; null means none of the three keys is present.
   */
  public Color getColor(int row, int column) {
    // First look for a color for the specified cell. If not found
    // then look for colors of the row and column

    String key = makeKey(row,column);
                       Object value = colors.get(key);
    if (value != null)
       return (Color)value;



    key = makeKey(row, -1);
    value = colors.get(key);
    if (value != null)
       return (Color)value;



    key = makeKey(-1, column);
    value = colors.get(key);
    if (value != null)
       return (Color)value;



    return null;
  }



  public void setColor(int row, int column, Color color) {
    String key = makeKey(row,column);
    colors.put(key, color);
  }


  public void setColumnColor(int column, Color color) {
    setColor(-1, column, color);
  }


  public void setRowColor(int row, Color color) {
    setColor(row, -1, color);
  }



  // composite key formed by the row and column separated with a colon
  private String makeKey(int row, int column) {
    // For example, row 3 alone gives "3:-1".
    return (new StringBuffer()).append(row).append(":").append(column).toString();
  }
}
