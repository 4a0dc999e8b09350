/*
 * Describes a tile pyramid for one image: level L is a grid of scale^L tiles per axis, and every
 * tile has the pixel size set in PyramidParams. The layer count is derived from the image size
 * whenever that size is set, and is capped at six. getTilesForRect turns a normalised rectangle
 * into the covering tiles of a layer plus the pixel offsets inside them, and forSize picks a tile
 * size for a raw image size. Only the layer count and the params go through writeTo/readFrom; the
 * image size and the cached aspect ratio are transient.
 */
package qnext.external.services.lib.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.Diagnostics;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.util.log.Logger;
import qnext.external.services.lib.data.io.Streamable;
import qnext.external.services.lib.math.util.MathUtil;

public class ImagePyramid implements Streamable,
        Serializable {
    /**
     * Pixel count at or below which forSize keeps the whole image as a single tile.
     */
    private static final transient int MIN_PIXELS = 65536;
    private static final transient byte DEFAULT_SCALE = 2;

    public static final transient byte MAX_LAYERS = 6;

    private PyramidParams params;
    private transient Dimension imageSize;

    private static final transient double UNSET_RATIO = -1d;
    /**
     * Sentinel for "not computed"; any change to the size or the params must reset the cache to
     * it.
     */
    private transient double cachedRatio = UNSET_RATIO;

    private byte layerCount;
    private static final Logger logger = null;

    static {
        if (null != Diagnostics.debugChannel) {
            DebugLog.attachFile(Diagnostics.debugChannel, "./services/KDbg_PyramidCalc.log", 0);
        }
    }

    public ImagePyramid() {
    }

    public ImagePyramid(PyramidParams p, Dimension d) {
        params = p;
        setImageSize(d);
    }

    /**
     * params must be set first. Layers per axis are ceil(log_scale(round(size/tile)))+1, at least
     * 1. Example: 4096x2048 with 512x512 tiles and scale 2 gives 8 tiles across (log2 8 = 3, so 4
     * layers) and 4 down (3 layers), so layerCount is 4.
     */
    public void setImageSize(Dimension size) {
        imageSize = size;
        cachedRatio = UNSET_RATIO;
        final byte x = (byte) ((byte) Math.ceil(
                        Math.log(Math.round(
                                imageSize.getWidth() / params.getTileWidth()
                        )) / Math.log(params.getScaleX())
                ) + 1
        );
        final byte maxX = x < 1 ? 1 : x;

        final byte y = (byte) ((byte) Math.ceil(
                        Math.log(Math.round(
                                imageSize.getHeight() / params.getTileHeight()
                        )) / Math.log(params.getScaleY())
                ) + 1
        );
        final byte maxY = y < 1 ? 1 : y;

        layerCount = (byte) Math.max(maxX, maxY);
        // Counts over MAX_LAYERS are logged and clamped rather than rejected.
        if (layerCount > MAX_LAYERS) {
            DebugLog.log(
                    "Incorrect recalculated number of layers: "
                            + layerCount
                            + "; on H " + maxX
                            + "; on V " + maxY,
                    DebugLog.LogLevel.ERROR, false);
            DebugLog.logLine("\tImage: " + imageSize + "; Pyramid: " + params);
            layerCount = MAX_LAYERS;
        }

        if (null != Diagnostics.debugChannel) {
            DebugLog.logTo(Diagnostics.debugChannel,
                    "ReCalc pyramid: " + toString()
            );
        }
    }

    public Dimension getImageSize() {
        return imageSize;
    }

    /**
     * Computed from the top level and kept until the size or params change.
     */
    public double getAspectRatio() {
        // With equal scales on both axes, the top level's ratio equals tileWidth/tileHeight.
        if (UNSET_RATIO == cachedRatio) {
            final byte topLevel = getTopLevel();
            cachedRatio = params.getLevelWidth(topLevel) / (double) params.getLevelHeight(topLevel);
        }
        return cachedRatio;
    }

    public int getLayerCount() {
        return layerCount;
    }

    public PyramidParams getParams() {
        return params;
    }

    /**
     * Always false here; it is protected so a subclass can supply the test.
     */
    protected boolean isTileAccepted(TileId t) { // Проверка на принадлежность тайла
        return false;
    }

    /**
     * rect is in units of the layer's longer side, clamped to [0,1], so on a non-square layer the
     * shorter axis is clamped again to the layer's pixel size. Example: layer 1 with 512x384 tiles
     * and scale 2 is 1024x768; rect (0.25,0.25,0.5,0.5) gives pixels 256..768 on both axes,
     * columns 0..1, rows 0..1 (768/384 is exact, so row 1), and absRect (256,256,512,512).
     */
    public TileSelection getTilesForRect(Rectangle2D.Double rect
            , byte layer) {
        TileSelection res = null;

        // Despite the names, these hold the whole layer's size in pixels, not a tile's.
        final int tileH = params.getLevelHeight(layer);
        final int tileW = params.getLevelWidth(layer);

        double top = rect.getY();
        top = MathUtil.clamp(0d, 1d, top);

        double left = rect.getX();
        left = MathUtil.clamp(0d, 1d, left);

        double right = left + rect.getWidth();
        right = MathUtil.clamp(0d, 1d, right);

        double bottom = top + rect.getHeight();
        bottom = MathUtil.clamp(0d, 1d, bottom);

        // Масштаб: большая сторона уровня в пикселях
        double sMax = Math.max(tileW, tileH);

        int left_px = (int) (Math.ceil(sMax * left));
        left_px = MathUtil.clamp(0, tileW, left_px);
        int top_px = (int) (Math.ceil(sMax * top));
        top_px = MathUtil.clamp(0, tileH, top_px);
        int right_px = (int) (Math.ceil(sMax * right));
        right_px = MathUtil.clamp(0, tileW, right_px);
        int bottom_px = (int) (Math.ceil(sMax * bottom));
        bottom_px = MathUtil.clamp(0, tileH, bottom_px);

        final byte leftColumn = toTileIndex(left_px, params.getTileWidth());
        final byte topRow = toTileIndex(top_px, params.getTileHeight());
        final byte rightColumn = toTileIndex(right_px, params.getTileWidth());
        final byte bottomRow = toTileIndex(bottom_px, params.getTileHeight());

        // absRect is relative to the top-left corner of the first selected tile, whose pixel
        // position is also stored as the selection offset.
        final int xOffset = left_px - leftColumn * params.getTileWidth();
        final int yOffset = top_px - topRow * params.getTileHeight();
        final Rectangle absRect = new Rectangle(xOffset, yOffset,
                right_px - left_px, bottom_px - top_px);

        final int w = rightColumn - leftColumn + 1;
        final int h = bottomRow - topRow + 1;
        final Collection cells = new Vector(w * h);
        // Cells are added column by column: every row of one column before the next column.
        for (byte x = leftColumn; x <= rightColumn; x++) {
            for (byte y = topRow; y <= bottomRow; y++) {
                cells.add(TileId.of(layer, x, y));
            }
        }

        final Dimension imgSize = new Dimension(tileW, tileH);
        res = new TileSelection(cells, imgSize, absRect);
        res.setOffsetX(leftColumn * params.getTileWidth());
        res.setOffsetY(topRow * params.getTileHeight());

        return res;
    }

    // An exact multiple of the tile size belongs to the preceding tile
    private byte toTileIndex(double position, double tileDimension) {
        final double i = position / tileDimension;
        if (i == 0) {
            return 0;
        }
        if (i % 1 == 0) {
            return (byte) (i - 1);
        }
        return (byte) i;
    }

    /**
     * Layers are added from 0 upwards, each in the order its own tile list gives.
     */
    public Collection getAllTiles() {
        Collection tiles = new Vector();
        for (byte i = 0; i < layerCount; i++) {
            tiles.addAll(params.getLevelTiles(i));
        }
        return tiles;
    }

    public byte getTopLevel() {
        return (byte) (layerCount - 1);
    }

    /**
     * The layer count goes out as a byte, then the params; readFrom expects this order.
     */
    public void writeTo(DataOutputStream dos) throws IOException {
        dos.writeByte(layerCount);
        params.writeTo(dos);
    }

    public void readFrom(DataReader dis) throws IOException {
        layerCount = dis.readByte();
        // The placeholder values are all overwritten by readFrom. imageSize is not in the stream,
        // so it keeps its earlier value, which is null on a fresh instance.
        PyramidParams newParams = new PyramidParams((byte) -1, (byte) -1, -1, -1);
        newParams.readFrom(dis);
        params = newParams;
        cachedRatio = UNSET_RATIO;
    }

    /**
     * cachedRatio is transient, so default deserialisation would leave it at 0 rather than the
     * sentinel and getAspectRatio would return 0; resetting it forces a recomputation.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        cachedRatio = UNSET_RATIO;
    }


    @Override
    public final String toString() {
        // Returns null when no debug channel is set, so string concatenation elsewhere shows the
        // text "null".
        if (null != Diagnostics.debugChannel) {
            return new String("Image: " + imageSize
                    + "; Pyramid params: " + params
                    + "; LayerCount: " + layerCount
            );
        }
        return null;
    }

    /**
     * -1 means no params; otherwise this is the tile total over all layers.
     */
    public int getTileCount() {
        final int c;
        if (null != params) {
            c = params.countTiles(layerCount);
        } else {
            c = -1;
        }
        return c;
    }

    /**
     * Chooses tiles so the finest layer is split into 2^k tiles per side, where k =
     * ceil(0.5*log2(round(w*h/guard))) and guard is the larger of w*h/1024 and MIN_PIXELS.
     * Example: 4000x3000 is 12,000,000 pixels with guard 65536, ratio 183 and k 4, giving 250x188
     * tiles and, through setImageSize, 5 layers. A 200x200 image stays under the guard and becomes
     * one 200x200 tile.
     */
    public static final ImagePyramid forSize(int w, int h) {
        // Zero sizes are rejected as well as negative ones.
        if (w <= 0 || h <= 0) {
            throw new IllegalStateException("Negative image size "
                    + w + "x" + h + " inside PyramidParamSize.calcTileSize");
        }
        final int sizeMark = w * h;
        final int amountGuard = Math.max((int) (sizeMark / Math.pow(2, 10)), MIN_PIXELS);
        int tileW, tileH;
        if (amountGuard < sizeMark) {
            final int roughRec = (int) Math.ceil(.5D * Math.log(Math.round(sizeMark / (double) amountGuard)) / Math.log(2));
            if (roughRec > 5) {
                System.err.println("Incorrect calculated number of layers" + roughRec);
                throw new IllegalStateException("Incorrect calculated layer index!");
            }
            final int d = (int) Math.pow(2, roughRec);
            tileW = (int) Math.ceil(w / (double) d);
            tileH = (int) Math.ceil(h / (double) d);
        } else {
            tileW = w;
            tileH = h;
        }
        final Dimension imgSize = new Dimension(w, h);
        final PyramidParams pParams = new PyramidParams(DEFAULT_SCALE, DEFAULT_SCALE, tileW, tileH);
        return new ImagePyramid(pParams, imgSize);
    }
}
