package qnext.external.services.lib.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;

/**
 * The tiles of one pyramid level that a region touches (see ImagePyramid.getTilesForRect): the
 * tile ids, the level size, the region in pixels relative to the first tile's corner, and that
 * corner's pixel offset in the level.
 */
public class TileSelection {
    private final Collection tiles;
    private final Dimension levelSize;
    private final Rectangle region;
    private int offsetX;
    private int offsetY;

    public TileSelection(Collection tiles, Dimension levelSize, Rectangle region) {
        this.tiles = tiles;
        this.levelSize = levelSize;
        this.region = region;
    }

    public Collection getTiles() {
        return tiles;
    }

    public Collection getTileIds() {
        return tiles;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
