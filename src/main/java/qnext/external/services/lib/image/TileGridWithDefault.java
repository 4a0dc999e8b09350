/*
 * Adds to the tile grid a test of whether a tile should replace what its cell holds.
 */
package qnext.external.services.lib.image;

public class TileGridWithDefault extends TileGrid {
    protected byte defaultValue = -1;

    public TileGridWithDefault(int columns, int rows) {
        super(columns, rows);
    }

    public byte getDefaultValue() {
        return defaultValue;
    }

    public boolean isBetterTile(TileId thisTile) {
        byte x = thisTile.getTileX();
        int y = thisTile.getTileY();
        return isBetterTileAt(thisTile, y, x);
    }

    /**
     * An empty cell, or one holding a tile from a lower layer, counts as improved. x and y are
     * absolute and are shifted by the offsets here, and any exception is printed and counted as
     * not better.
     */
    public boolean isBetterTileAt(TileId thisTile, int y, int x) {
        try {
            x -= offsetX;
            y -= offsetY;

            TileId tile = getTile(y, x);
            if ((null == tile) || (thisTile.getLayer() > tile.getLayer())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
