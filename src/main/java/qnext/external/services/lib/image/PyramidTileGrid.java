/*
 * Tracks, for each cell of a grid at the current level (the inherited defaultValue), a TileId
 * whose layer names the pyramid layer that fills that cell. changeLevel rebuilds the grid at
 * another level; refreshTile, dropLevel and retainOnly update cells as tiles are added, dropped or
 * filtered. isBetterTile, filterReachable, computeFrontier and propagateDistance use the parent
 * and child relations from PyramidParams to pick which tiles are worth loading next. Row and
 * column counts per level also come from PyramidParams.
 */
package qnext.external.services.lib.image;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import qnext.external.services.develop.diagnostics.DebugLog;

public class PyramidTileGrid extends TileGridWithDefault
{
    /**
     * Gives the grid size for each level and the parent and child tiles that every walk here
     * follows.
     */
    private ImagePyramid tileSource;
    private PyramidParams tileIndex;
    /**
     * Returned by changeLevel when the requested level is already current; as a byte it is -1.
     */
    public static final int NO_CHANGE = -1;

    
    public PyramidTileGrid(ImagePyramid tiles)
    {
        super(((byte) 1), (byte) 1);
        tileSource = tiles;
        tileIndex = tiles.getParams();
    }

    public byte changeLevel(byte level)
    {
        if (defaultValue == level)
            return NO_CHANGE;
        // A larger level number means a finer grid, so the first branch spreads each old cell over
        // its children, and the second merges children into their parent.
        boolean flag = defaultValue < level;
        byte newh = tileIndex.getRowCount(level);
        byte neww = tileIndex.getColumnCount(level);
        DefaultTableModel newModel = new DefaultTableModel(newh, neww);
        Iterator iter = null;
        // The old cells are read before the model is replaced at the end, so both branches see the
        // previous grid.
        TileId[][] oldtiles = toTileArray(model);
        if (flag)
        {
            int columnCount = newModel.getColumnCount();
            int rowCount = newModel.getRowCount();

            for (byte y = 0; y < oldtiles.length; y++)
            {
                for (byte x = 0; x < oldtiles[y].length; x++)
                {
                    TileId oldid = oldtiles[y][x];
                    if (null != oldid)
                    {
                        TileId largetile = TileId.of(defaultValue, x, y);
                        Collection c = tileIndex.getChildTiles(largetile, level);
                        iter = c.iterator();
                        while (iter.hasNext())
                        {
                            TileId tid = (TileId) iter.next();
                            byte x2 = tid.getTileX();
                            byte y2 = tid.getTileY();
                            // A child outside the new grid is logged and skipped, never written.
                            if ((columnCount <= x2) || (rowCount <= y2))
                            {
                                DebugLog.log("Covered tile not in grid " + tid + " @ " + columnCount + " x " + rowCount + "   currentTileId: " + largetile
                                                   + "  newTilesGrid: " + columnCount + " x " + rowCount, DebugLog.LogLevel.ERROR, false);
                                continue;
                            }
                            // Child cells keep the old cell's source layer and take their own
                            // position; for example, a cell holding layer 1 fills every covered
                            // level-2 cell with a layer-1 id.
                            TileId smalltile = TileId.of(oldid.getLayer(), x2, y2);
                            newModel.setValueAt(smalltile, y2, x2);
                        }
                    }
                }
            }
        }
        else
        {
            // Used only for its dimensions; every cell of the new model is still null here.
            TileId[][] tiles = toTileArray(newModel);
            for (byte y = 0; y < tiles.length; y++)
            {
                for (byte x = 0; x < tiles[y].length; x++)
                {
                    TileId largetile = TileId.of(level, x, y);
                    Collection childs = tileIndex.getChildTiles(largetile, defaultValue);
                    iter = childs.iterator();
                    byte bestLayer = Byte.MAX_VALUE;

                    while (iter.hasNext())
                    {
                        TileId child = (TileId) iter.next();
                        byte x2 = child.getTileX();
                        byte y2 = child.getTileY();
                        TileId tile2 = (TileId) model.getValueAt(y2, x2);
                        // One empty child leaves the parent cell empty, because that parent cannot
                        // be fully covered.
                        if (null == tile2)
                        {
                            bestLayer = Byte.MAX_VALUE;
                            break;
                        }
                        byte tileLayer = tile2.getLayer();
                        bestLayer = (byte) Math.min(bestLayer, tileLayer);
                    }

                    if (Byte.MAX_VALUE != bestLayer)
                    {
                        // For example, going from level 3 to level 2, children holding layers 3,
                        // 3, 2, 3 give 2; children all holding 3 give 3, which is capped to 2 so
                        // that no cell names a layer finer than the grid.
                        bestLayer = (byte) Math.min(bestLayer, level);
                        byte y3 = largetile.getTileY();
                        byte x3 = largetile.getTileX();
                        newModel.setValueAt(TileId.of(bestLayer, x3, y3), y3, x3);
                    }
                }

            }

        }
        
        // The fields are replaced only after both branches, because the merge branch reads the old
        // model until then.
        this.model = newModel;
        rows = newh;
        columns = neww;
        defaultValue = level;
        return level;
    }

    /**
     * Writes tile into each current-level cell it covers, but only where isBetterTileAt says it
     * improves on the stored entry.
     */
    public void refreshTile(TileId tile)
    {
        Collection c = tileIndex.getChildTiles(tile, defaultValue);
        Iterator iter = c.iterator();
        while (iter.hasNext())
        {
            TileId childID = (TileId) iter.next();

            byte y3 = childID.getTileY();
            byte x3 = childID.getTileX();
            if (true == isBetterTileAt(tile, y3, x3))
                setTile(tile, y3, x3);
        }
    }

    /**
     * Compares each cell's current-level position id, (defaultValue, x, y), rather than its stored
     * id; this relies on TileId.equals matching layer, x and y.
     */
    public void retainOnly(Collection retainers)
    {
        TileId[][] allTiles = toTileArray(this.model);
        for (byte y = 0; y < allTiles.length; y++)
        {
            for (byte x = 0; x < allTiles[y].length; x++)
            {
                TileId reference = TileId.of(defaultValue, x, y);
                if (false == retainers.contains(reference))
                {
                    // Does not match, delete this tile
                    setTile(null, y, x);
                }
            }
        }
    }

    /**
     * For example, dropLevel(2) turns cells holding layer 2 into layer-1 ids at the same position,
     * and dropLevel(0) clears layer-0 cells because no coarser layer exists.
     */
    public void dropLevel(byte level)
    {
        int newLevel = level - 1;
        TileId[][] allTiles = toTileArray(this.model);
        for (byte y = 0; y < allTiles.length; y++)
        {
            for (byte x = 0; x < allTiles[y].length; x++)
            {
                TileId t = allTiles[y][x];
                if (null != t)
                {
                    if (level == t.getLayer())
                    {
                        if (newLevel < 0)
                        {
                            setTile(null, y, x);
                        }
                        else
                        {
                            setTile(TileId.of((byte) newLevel, x, y), y, x);
                        }
                    }
                }
            }
        }
    }

    /**
     * Prints one row per line on standard output: the stored layer for each cell, or -1 for an
     * empty cell.
     */
    public void printGrid()
    {
        System.out.println();
        TileId[][] ids = toTileArray(this.model);
        for (byte y = 0; y < ids.length; y++)
        {
            for (byte x = 0; x < ids[y].length; x++)
            {
                TileId t = ids[y][x];
                if (null == t)
                {
                    System.out.print(" -1");
                }
                else
                {
                    System.out.print("  " + t.getLayer());
                }
            }
            System.out.println();
        }
    }

    /**
     * A tile finer than the grid always counts as better; a tile at the grid level uses the
     * inherited check; a coarser tile counts as better as soon as one covered cell would improve.
     */
    @Override
    public boolean isBetterTile(TileId reference)
    {
        if (defaultValue < reference.getLayer())
        {
            return true;
        }
        boolean found = false;
        if (reference.getLayer() == defaultValue)
        {
            found = super.isBetterTile(reference);
        }
        else
        {
            Collection children = tileIndex.getChildTiles(reference, defaultValue);
            Iterator iter = children.iterator();
            while (iter.hasNext())
            {
                TileId childID = (TileId) iter.next();

                byte y3 = childID.getTileY();
                byte x3 = childID.getTileX();
                found = isBetterTileAt(reference, y3, x3);
                if (true == found)
                {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Keeps, in input order, the tiles that isBetterTile accepts; the input collection is not
     * changed.
     */
    public Collection filterReachable(Collection tiles)
    {
        Vector result = new Vector();
        Iterator iter = tiles.iterator();
        TileId id = null;

        while (iter.hasNext())
        {
            id = (TileId) iter.next();
            if (true == isBetterTile(id))
            {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Returns the useful tiles unchanged when none of them, or none of the targets, survive
     * filtering; otherwise it builds a frontier from an upward walk followed by downward walks.
     */
    public Collection computeFrontier(Collection allTiles, Collection trgTiles)
    {
        Collection filtered = filterReachable(allTiles);
        if (0 == filtered.size())
        {
            return filtered;
        }

        Collection targets = filterReachable(trgTiles);

        if (0 == targets.size())
        {
            return filtered;
        }
        // TreeSets order by TileId.compareTo (layer, x, y) and drop the duplicates that the walks
        // produce.
        Collection checklist = new TreeSet();
        Collection frontier = new TreeSet();
        // The upward walk records in checklist each target reached as an ancestor, not the start
        // tiles themselves; its return value is ignored.
        propagateDistance(filtered, true, targets, checklist);

        checklist.addAll(filtered);
        // The root tile joins the frontier whenever it is still useful.
        TileId tileid = TileId.zero();
        if (true == isBetterTile(tileid))
        {
            frontier.add(tileid);
        }
        Iterator iter = checklist.iterator();
        while (iter.hasNext())
        {
            tileid = (TileId) iter.next();
            Collection temp = new TreeSet();
            // If every downward branch from the candidate stops at a target before passing the
            // last layer, the result stays below the layer count and those targets join the
            // frontier; otherwise the candidate itself does.
            int targetDist = propagateDistance(Collections.singletonList(tileid), false, targets, temp);
            if (targetDist < tileSource.getLayerCount())
            {
                frontier.addAll(temp);
            }
            else
            {
                frontier.add(tileid);
            }
        }
        return frontier;
    }

    /**
     * Walks round by round, to parents when reverse is set and to next-layer children otherwise;
     * targets go into found and are not expanded. It returns the smallest layer seen on the way
     * up, or the largest on the way down.
     */
    public int propagateDistance(Collection start, boolean reverse, Collection targets, Collection found)
    {
        int initial = 0;
        if (true == reverse)
        {
            // The extreme starting value lets the first tile seen set the minimum or maximum.
            initial = Integer.MAX_VALUE;
        }
        else
        {
            initial = Integer.MIN_VALUE;
        }
        int maxTileLayer = initial;
        int rounds = 0;
        while (true)
        {
            Vector next = new Vector();

            // Iterate through returned chain
            Iterator iter = start.iterator();
            while (iter.hasNext())
            {
                TileId tid = (TileId) iter.next();
                int layer = tid.getLayer();
                if (true == reverse)
                {
                    if (layer < maxTileLayer)
                    {
                        maxTileLayer = layer;
                    }
                }
                else
                {
                    if (maxTileLayer < layer)
                    {
                        maxTileLayer = layer;
                    }
                }
                if (true == targets.contains(tid))
                {
                    // In reverse, round 0 holds the start tiles, so a start that is itself a
                    // target is not recorded and is still walked upward.
                    if ((0 < rounds) || (false == reverse))
                    {
                        // Reached target, record it and go on with the next tile
                        found.add(tid);
                        continue;
                    }
                }
                if (true == reverse)
                {
                    TileId test = tileIndex.getParentTile(tid);
                    if (null != test)
                    {
                        next.add(test);
                    }
                }
                else
                {
                    byte nextLayer = (byte) (tid.getLayer() + 1);
                    if (nextLayer < tileSource.getLayerCount())
                    {
                        Collection children = tileIndex.getChildTiles(tid, nextLayer);
                        next.addAll(children);
                    }
                    else
                    {
                        // The walk cannot go deeper, so the result becomes the layer count, which
                        // no later tile can lower; for example, with 4 layers a layer-3 tile sets
                        // 4.
                        maxTileLayer = nextLayer;
                    }
                }
            }
            // The loop ends when a round yields nothing: going up, when no tile has a parent;
            // going down, when every branch hit a target or the last layer.
            if (0 == next.size())
            {
                // TargetStep done
                break;
            }
            else
            {
                // Use "next" as "start" collection
                start = next;
            }
            rounds++;
        }
        return maxTileLayer;
    }
}
