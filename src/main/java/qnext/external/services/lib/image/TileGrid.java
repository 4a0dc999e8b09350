/*
 * Keeps a rows x columns table of TileIds in a Swing DefaultTableModel, addressed row first.
 * offsetX and offsetY map absolute tile coordinates to grid cells, so placeTile stores a tile at
 * its own x and y minus the offsets. Cells out of range make the model throw.
 */
package qnext.external.services.lib.image;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class TileGrid {
    protected DefaultTableModel model;
    protected int rows;
    protected int columns;
    protected int layer = -1;    // Слой изображения
    protected int level = -1;    // Уровень предка
    protected int offsetY = 0;   // Смещение ориджина предка
    protected int offsetX = 0;

    public TileGrid(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        model = new DefaultTableModel(rows, columns);
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Takes the row, then the column; an empty cell gives null.
     */
    public TileId getTile(int y, int x) {
        final Object v = model.getValueAt(y, x);
        if (null == v) {
            return null;
        }
        return (TileId) v;
    }

    public void setTile(TileId t, int y, int x) {
        model.setValueAt(t, y, x);
    }

    /**
     * Example: offsets (4,2) put tile x=5, y=3 in row 1, column 1.
     */
    public void placeTile(TileId t) {
        setTile(t, t.getTileY() - offsetY, t.getTileX() - offsetX);
    }

    /**
     * Copies the model's cells into a [row][column] array; every cell must hold a TileId or null.
     */
    public static TileId[][] toTileArray(DefaultTableModel model) {
        final TileId[][] tiles = new TileId[model.getRowCount()][model.getColumnCount()];
        final Vector dataVector = model.getDataVector();
        Vector row;
        for (int y = 0; y < dataVector.size(); y++) {
            row = (Vector) dataVector.get(y);
            for (int x = 0; x < row.size(); x++) {
                tiles[y][x] = (TileId) row.get(x);
            }
        }
        return tiles;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(final int layer) {
        this.layer = layer;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
}
