/*
 * An immutable (layer, x, y) tile address that is written as three bytes and read back by read.
 * Ids sort by layer, then x, then y, and are equal when all three match. Instances are built
 * through of, and readInto refuses to change an existing one. tilesInRange builds rectangular runs
 * of ids and logs ranges outside a layer's extent.
 */
package qnext.external.services.lib.image;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.data.stream.StreamHandler;
import qnext.external.services.lib.data.io.Streamable;

import java.util.Comparator;

public class TileId implements Streamable, Comparable, Comparator, Serializable
{
    /**
     * The shared instance that zero() returns; other (0, 0, 0) ids equal it but are separate
     * objects.
     */
    public static final TileId ZERO = TileId.of((byte)0, (byte)0, (byte)0);
    private static final String IMMUTABLE_MESSAGE = "TileId class is immutable by design.";
    private static final StreamHandler nullSink = null;
    private byte layer;
    private byte tileX;
    private byte tileY;

    private TileId(byte layer, byte tileX, byte tileY)
    {
        this.layer = layer;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public static TileId of(byte layer, byte tileX, byte tileY)
    {
        return new TileId(layer, tileX, tileY);
    }

    public byte getLayer()
    {
        return layer;
    }

    public byte getTileX()
    {
        return tileX;
    }

    public byte getTileY()
    {
        return tileY;
    }

    /**
     * An id counts as valid only when all three components are non-negative, since of accepts any
     * byte.
     */
    public boolean isValid()
    {
        return layer > -1 && tileX > -1 && tileY > -1;
    }

    /**
     * Uses byte differences; for example, (2, 1, 5) against (2, 3, 0) gives 0 for the layer, then
     * -2, so it sorts first. Any non-TileId gives 1. The TreeSets in PyramidTileGrid depend on
     * this order.
     */
    public int compareTo(Object obj)
    {
        if(obj instanceof TileId)
        {
            TileId other = (TileId)obj;
            int i = layer - other.getLayer();
            if(i != 0)
                return i;
            i = tileX - other.getTileX();
            if(i != 0)
                return i;
            else
                return tileY - other.getTileY();
        } else
        {
            return 1;
        }
    }

    /**
     * Orders by layer only: two tiles on the same layer, or any non-TileId argument, compare as 0.
     */
    public int compare(Object first, Object second)
    {
        if((first instanceof TileId) && (second instanceof TileId))
        {
            TileId firstTile = (TileId)first;
            TileId secondTile = (TileId)second;
            int i = firstTile.layer - secondTile.layer;
            if(i != 0)
                return i;
        }
        return 0;
    }

    public boolean equals(Object obj)
    {
        if(obj instanceof TileId)
        {
            TileId other = (TileId)obj;
            if(layer == other.getLayer() && tileX == other.getTileX() && tileY == other.getTileY())
                return true;
        }
        return false;
    }

    public int hashCode()
    {
        return layer << 19 + tileY << 10 + tileX;
    }

    /**
     * Builds ids row by row, y outer and x inner, with both bounds inclusive; for example, (0, 0,
     * 1, 1, layer 1) gives (0,0), (1,0), (0,1), (1,1). Bad input is only logged; an inverted range
     * gives an empty vector.
     */
    public static Vector tilesInRange(byte minX, byte minY, byte maxX, byte maxY, byte layer)
    {
        boolean flag = false;
        if(minX > maxX || minY > maxY || minX < 0 || minY < 0)
        {
            DebugLog.error("Invalid input in getTileIdsForIndexes " + minX + " to " + maxX + ",  " + minY + " to " + maxY + "  @ layer: " + layer);
        }
        // Layer n spans indexes 0 to 2^n - 1; layer 6 is always reported
        switch(layer)
        {
        case 0:
            if(0 != maxX || 0 != maxY)
                flag = true;
            break;

        case 1:
            if(1 < maxX || 1 < maxY)
                flag = true;
            break;

        case 2:
            if(3 < maxX || 3 < maxY)
                flag = true;
            break;

        case 3:
            if(7 < maxX || 7 < maxY)
                flag = true;
            break;

        case 4:
            if(15 < maxX || 15 < maxY)
                flag = true;
            break;
        
        case 5:
            if(31 < maxX || 31 < maxY)
                flag = true;
            break;
        case 6:
            flag = true;
            break;
        }
        if(true == flag)
            DebugLog.error("Error creating tiles beyond layer bounds in getTileIdsForIndexes " + minX + " to " + maxX + ",  " + minY + " to " + maxY + "   @ layer: " + layer);
        Vector vector = new Vector();
        // The loops use int so that a bound of 127 ends the loop instead of wrapping a byte;
        // layers other than 0 to 6 skip the bound check above.
        for(int y = minY; y <= maxY; y++)
        {
            for(int x = minX; x <= maxX; x++)
            {
                vector.add(TileId.of(layer, (byte)x, (byte)y));
            }
        }

        return vector;
    }

    public static TileId zero()
    {
        return ZERO;
    }

    public String toString()
    {
        return "L = " + layer + "  X = " + tileX + "  Y = " + tileY;
    }

    /**
     * Writes layer, x and y in that order; read takes them in the same order, because Java
     * evaluates arguments left to right.
     */
    public void write(DataOutputStream out) throws IOException
    {
        out.writeByte(layer);
        out.writeByte(tileX);
        out.writeByte(tileY);
    }

    /**
     * Always throws, because fields are never reassigned; use the static read instead.
     */
    public void readInto(DataReader in) throws IOException
    {
        throw new IllegalStateException("TileId class is immutable by design.");
    }

    public static TileId read(DataReader in)
        throws IOException
    {
        return TileId.of(in.readByte(), in.readByte(), in.readByte());
    }
}
