/*
 * Table cell renderer that paints each cell's background from a map of colors keyed by
 * "row:column" strings, where -1 stands for a whole row or column. Callers fill the map through
 * the set methods, and JTable calls getTableCellRendererComponent, which looks the color up
 * through colorAt.
 */
package qnext.external.services.chess;

import java.awt.Color;
import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CellColorRenderer extends DefaultTableCellRenderer {
    Map colors;

    public CellColorRenderer() {
        WeakReference weakColors = new WeakReference(colors = new HashMap());
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The focused cell shows the table's own background instead of its stored color.
        if (hasFocus) {
            setBackground(table.getBackground());
        } else {
            setBackground(colorAt(row, column));
        }
        return this;
    }

    /**
     * Lookup falls back from the exact cell to the row entry and then to the column entry,
     * returning null if none exists. For example, after setRowColor(3, red), colorAt(3, 2) misses
     * "3:2" and then finds "3:-1".
     */
    public Color colorAt(int row, int column) {
        String key = cellKey(row, column);
        Object result = colors.get(key);
        if (result != null) {
            return ((Color) result);
        }
        key = cellKey(row, -1);
        result = colors.get(key);
        if (result != null) {
            return ((Color) result);
        }
        key = cellKey(-1, column);
        result = colors.get(key);
        if (result != null) {
            return ((Color) result);
        }
        return null;
    }

    public void setColor(int row, int column, Color color) {
        colors.put(cellKey(row, column), color);
    }

    public void setRowColor(int row, Color color) {
        setColor(row, -1, color);
    }

    /**
     * Stores "column:-1", which colorAt matches as a whole row: ChessGame passes row indices here
     * to color whole rows of its tables.
     */
    public void setColumnColor(int column, Color color) {
        setColor(column, -1, color);
    }

    /**
     * Keys are built as row + ":" + column, so (-1, 4) becomes "-1:4" and cannot collide with a
     * real cell key.
     */
    private String cellKey(int row, int column) {
        return new StringBuffer().append(row).append(":").append(column).toString();
    }
}
