/*
 * Holds a pyramid's geometry, the per-level branching factor on each axis and the tile size in
 * pixels, and derives everything else from them. Level L has scaleX^L columns and scaleY^L rows,
 * so a level's pixel size is that count times the tile size. Tiles are addressed by TileId (layer,
 * x, y); parent and child lookups divide or multiply the coordinates by the scale. Tile rectangles
 * come out either normalised to [0,1] per axis or in pixels of a given image, and writeTo/readFrom
 * move the four fields as two bytes and two shorts.
 */
package qnext.external.services.lib.image;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.Diagnostics;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.util.log.Logger;
import qnext.external.services.lib.data.io.Streamable;

public class PyramidParams implements Streamable,
        Serializable {
    private byte scaleX;    // Количество тайлов в локации по сторонам
    private byte scaleY;
    private int tileWidth;  // Ширина тайла в пикселях
    private int tileHeight; // Высота тайла в пикселях
    private static final Logger logger = null;

    public PyramidParams(byte scaleX, byte scaleY, int tileWidth, int tileHeight) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public int getScaleX() {    // Количество тайлов в локации по сторонам
        return scaleX;
    }

    public int getScaleY() {
        return scaleY;
    }

    public int getTileWidth() { // Ширина тайла в пикселях
        return tileWidth;
    }

    public int getTileHeight() {// Высота тайла в пикселях
        return tileHeight;
    }

    /**
     * A ratio above 1 makes width the long side and derives the height from it; otherwise the
     * value passed as width is used as the height, and the width is ratio times it. Example: 1000
     * with ratio 2 gives 1000x500, and with ratio 0.5 gives 500x1000.
     */
    public byte findLevelByRatio(int width, double ratio) {
        int height = 0, sWidth = 0, sHeight = 0;
        if (1 < ratio) {
            sWidth = width;
            sHeight = (int) Math.round(sWidth / ratio);
        } else {
            sHeight = width;
            sWidth = (int) Math.round(ratio * sHeight);
        }
        return findLevelBySize(sWidth, sHeight);
    }

    /**
     * Finds the first level whose longer side reaches the requested longer side, with 5 as a
     * ceiling that is returned as soon as it is reached, without checking level 5's size. Example:
     * 256x256 tiles, scale 2, request 1000x500: levels 0 and 1 are 256 and 512, level 2 is 1024,
     * so 2 is returned; a request of 5000 returns 5.
     */
    public byte findLevelBySize(int width, int height) {
        byte level = -1;
        int levelWidth;
        int levelHeight;
        int mLevel = 5;
        do {
            ++level;
            levelWidth = getLevelWidth(level);
            levelHeight = getLevelHeight(level);
            if (level >= mLevel) {
                return (byte) mLevel;
            }
        }
        while (Math.max(levelWidth, levelHeight)
                < Math.max(width, height));
        return level;
    }

    public int getMaxLevelSize(byte level) {
        return Math.max(getLevelWidth(level), getLevelHeight(level));
    }

    /**
     * Returns the highest level that fits within width, rounding down. Example: 3000 pixels with
     * 256-pixel tiles and scale 2 gives log2(11.7), about 3.55, so level 3 (2048 wide). Widths
     * under one tile give a negative level.
     */
    public int getLevelForWidth(int width) {
        return (int) Math.floor(Math.log((double) width / tileWidth) / Math.log(scaleX));
    }

    public int getLevelForHeight(int height) {
        return (int) Math.floor(Math.log((double) height / tileHeight) / Math.log(scaleY));
    }

    /**
     * The result is narrowed to a byte, so the count is exact only while scaleX^level is below
     * 128.
     */
    public byte getColumnCount(byte level) {
        return (byte) Math.pow(getScaleX(), level);
    }

    public byte getRowCount(byte level) {
        return (byte) Math.pow(getScaleY(), level);
    }

    /**
     * Returns the block of descendants of t on a deeper layer; a shallower layer gives an empty
     * collection and the same layer gives t alone. Example: scale 2, tile x=1, y=0 on layer 1,
     * target layer 3: the factor is 4, so columns 4..7 and rows 0..3, 16 tiles.
     */
    public Collection getChildTiles(final TileId t, final byte layer) {
        Collection result = new Vector();

        // protection
        final int dif = layer - t.getLayer();
        if (dif < 0) {
            return result;
        }

        // seek for
        if (dif == 0) {
            result.add(t);
            return result;
        }
        final byte xFrom = (byte) Math.pow(scaleX, dif);
        final byte xSpan = xFrom;
        final byte yFrom = (byte) Math.pow(scaleY, dif);
        final byte ySpan = yFrom;
        byte left = (byte) (t.getTileX() * xFrom);
        // right and bottom are inclusive ends: the start plus the span minus one.
        byte right = (byte) (left + xSpan - 1);
        byte top = (byte) (t.getTileY() * yFrom);
        byte bottom = (byte) (top + ySpan - 1);
        result = TileId.tilesInRange(left, top, right, bottom, layer);

        return result;
    }

    /**
     * Integer division maps each block of scale x scale children back to one parent; layer 0 has
     * no parent. Example: x=5, y=3 on layer 3 with scale 2 gives x=2, y=1 on layer 2.
     */
    public TileId getParentTile(final TileId t) {
        final byte layer = t.getLayer();
        if (0 == layer) {
            return null;
        }
        final byte coordX = (byte) (t.getTileX() / getScaleX());
        final byte coordY = (byte) (t.getTileY() / getScaleY());
        return TileId.of((byte) (layer - 1), coordX, coordY);
    }

    public double getTileWidthRatio(byte layer) {
        return 1d / getColumnCount(layer);
    }

    public double getTileHeightRatio(byte layer) {
        return 1d / getRowCount(layer);
    }

    /**
     * Normalised so each axis of the level runs from 0 to 1. Example: layer 2 with scale 2 has 4
     * columns, so tile x=3 starts at 0.75 with width 0.25.
     */
    public Rectangle2D.Double getTileRect(TileId tile) {
        byte layer = tile.getLayer();
        double wRatio = getTileWidthRatio(layer);
        double hRatio = getTileHeightRatio(layer);
        double x = tile.getTileX() * wRatio;
        double y = tile.getTileY() * hRatio;
        return new Rectangle2D.Double(x, y, wRatio, hRatio);
    }

    public int getLevelWidth(byte level) {
        return getColumnCount(level) * getTileWidth();
    }

    public int getLevelHeight(byte level) {
        return getRowCount(level) * getTileHeight();
    }

    public Dimension getLevelSize(byte level) {
        return new Dimension(getLevelWidth(level),
                getLevelHeight(level));
    }

    /**
     * Rescales the normalised tile rectangle into units of the level's longer side, the same units
     * getTilesForRect takes, and reports that side in pixels as the scale. Example: a 1024x768
     * level gives scale 1024, and tile x=0, y=1 on layer 1 becomes (0, 0.375, 0.5, 0.375).
     */
    public FrameRequest getTileInfo(TileId id) {
        FrameRequest fRequest = new FrameRequest();

        Rectangle2D.Double tRect = getTileRect(id);
        Dimension lSize = getLevelSize(id.getLayer());

        double fWidth = lSize.getWidth(), fHeight = lSize.getHeight();
        int scale = (int) Math.max(fWidth, fHeight);

        fWidth /= scale;
        fHeight /= scale;

        tRect.x *= fWidth;
        tRect.y *= fHeight;
        tRect.width *= fWidth;
        tRect.height *= fHeight;

        fRequest.setTileRect(tRect);
        fRequest.setScale(scale);
        return fRequest;
    }

    /**
     * The TreeSet merges shared ancestors so each appears once, in TileId's natural order, which
     * TileId must therefore provide.
     */
    public Collection getAncestorChains(final TileId[] tiles) {
        final TreeSet summaryResult = new TreeSet();
        for (int i = 0; i < tiles.length; i++) {
            summaryResult.addAll(getAncestorChain(tiles[i]));
        }
        return summaryResult;
    }

    public Collection getAncestorChainsOf(Collection tileIds) {
        final TreeSet summaryResult = new TreeSet();
        for (Iterator i = tileIds.iterator(); i.hasNext(); ) {
            TileId tile = (TileId) i.next();
            summaryResult.addAll(getAncestorChain(tile));
        }
        return summaryResult;
    }

    /**
     * Vector.remove(Object) drops the first equal element, which is t at the head of the chain.
     */
    public Collection getStrictAncestors(TileId t) {
        Vector result = getAncestorChain(t);
        result.remove(t);
        return result;
    }

    // first is t itself
    public Vector getAncestorChain(TileId t) {
        Vector result = new Vector();

        while (null != t) {
            result.add(t);
            t = getParentTile(t);
        }

        return result;
    }

    /**
     * Gives the pixel rectangle of t inside a width x height image. Each edge is rounded up on its
     * own, so neighbouring tiles share an edge with no gap or overlap. Example: width 1001 with 4
     * columns: tile 0 spans 0..251 and tile 1 spans 251..501. Any exception is logged and null
     * returned.
     */
    public Rectangle2D.Double getScaledTileRect(TileId t, int width, int height) {
        byte layer = t.getLayer();
        try {
            double xRatio = getTileWidthRatio(layer);
            double yRatio = getTileHeightRatio(layer);

            xRatio *= width;
            yRatio *= height;

            double mX1 = xRatio * t.getTileX();
            double mY1 = yRatio * t.getTileY();
            double mX2 = xRatio * (t.getTileX() + 1);
            double mY2 = yRatio * (t.getTileY() + 1);

            mX1 = (int) (Math.ceil(mX1));
            mY1 = (int) (Math.ceil(mY1));
            mX2 = (int) (Math.ceil(mX2));
            mY2 = (int) (Math.ceil(mY2));

            return new Rectangle2D.Double(mX1,
                    mY1,
                    mX2 - mX1,
                    mY2 - mY1
            );
        } catch (Exception e) {
            DebugLog.log("Exception @ PyramidParam : getTileRect :: ", DebugLog.LogLevel.ERROR, true);
        }
        return null;
    }

    /**
     * Lists every tile of the level, passing inclusive corners from 0,0 to columns-1, rows-1.
     */
    public Collection getLevelTiles(byte level) {
        return TileId.tilesInRange(
                (byte) 0,
                (byte) 0,
                (byte) (getColumnCount(level) - 1),
                (byte) (getRowCount(level) - 1),
                level);
    }

    public void writeTo(DataOutputStream dos) throws IOException {
        dos.writeByte(scaleX);
        dos.writeByte(scaleY);
        // Tile sizes go out as 16-bit values and are read back signed, so only sizes up to 32767
        // come back unchanged.
        dos.writeShort(tileWidth);
        dos.writeShort(tileHeight);
    }

    public void readFrom(DataReader dis) throws IOException {
        scaleX = dis.readByte();
        scaleY = dis.readByte();
        tileWidth = dis.readShort();
        tileHeight = dis.readShort();
    }

    @Override
    public final String toString() {
        if (null != Diagnostics.debugChannel) {
            return new String("Coeffs: " + scaleX + "x" + scaleY
                    + "; Size: " + tileWidth + "x" + tileHeight);
        }
        return null;
    }

    /**
     * Sums the geometric series 1 + b + ... + b^(layers-1), where b = scaleX*scaleY tiles per
     * parent, and assumes b is above 1. Example: b=4 with 3 layers gives (64-1)/3 = 21 = 1+4+16.
     */
    public int countTiles(int layers) {
        int tileBranches = getScaleX() * getScaleY();
        return ((int) Math.pow(tileBranches, layers) - 1)
                / (tileBranches - 1);
    }
}
