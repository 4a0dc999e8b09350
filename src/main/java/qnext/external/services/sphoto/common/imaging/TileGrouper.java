package qnext.external.services.sphoto.common.imaging;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import qnext.external.services.lib.image.TileId;

import java.util.Comparator;
import java.util.Arrays;

/**
 * Organises a collection of TileIds so that Tiles are reported by Layer and
 * positioned in an expanding spiral out from the centre.
 * 
 */
public class TileGrouper {

	/**
	 * Group the collection of tiles by layer and position
	 * 
	 * @param tiles
	 *            through which to iterate
	 */
	public Vector groupByLayer(Collection tiles) {
		// An empty collection returns an empty Vector before any map work.
		int count = tiles.size();
		Vector groups = new Vector(count);
		if (count < 1)
			return groups;
		HashMap map = new HashMap();
		// Starting value meant to differ from the first tile's layer, so the first tile opens or
		// looks up a container.
		Integer currentLayer = new Integer(-100);
		LayerTiles container = null;
		TileId tileId;
		byte layer;
		for (Iterator i = tiles.iterator(); i.hasNext();) {
			tileId = (TileId) i.next();
			layer = tileId.getLayer();
			// The map is consulted only when the layer changes from the previous tile; a run of
			// same-layer tiles reuses the cached container.
			if (currentLayer.intValue() != layer) {
				currentLayer = new Integer(tileId.getLayer());
				container = (LayerTiles) map.get(currentLayer);
				if (container == null) {
					container = new LayerTiles(tileId.getLayer());
					map.put(currentLayer, container);
				}
			}
			container.addTile(tileId);
		}
		// ascending sort the keys and load up the result
		Object[] ordered = map.keySet().toArray();
		// Keys sort ascending, so the result holds every tile of the lowest layer number first,
		// each layer in its own spiral order.
		Arrays.sort(ordered, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((Integer) o1).compareTo((Integer) o2);
			}
		});
		for (int i = 0; i < ordered.length; i++) {
			container = (LayerTiles) map.get((Integer) ordered[i]);
			groups.addAll(container.getTiles());
		}
		return groups;
	}

	/**
	 * Ordered Tiles for a single layer.
	 * 
	 */
	class LayerTiles {
		private byte layer; // The layer being tracked

		/**
		 * Extents start at the opposite byte extremes so the first added tile sets both bounds.
		 */
		private byte minX = 127;
		private byte maxX = -128; // The extents of added Tiles
		private byte minY = 127;
		private byte maxY = -128; // The extents of added Tiles

		private Collection tiles = new LinkedHashSet();
		private boolean sorted; // Ensures that sort is only done on change

		/**
		 * Constructor for use with a known layer.
		 * 
		 */
		public LayerTiles(byte layer) {
			this.layer = layer;
		}

		/**
		 * Generate an ordering that places the Tiles in an expanding spiral
		 * emanating from the centre point.
		 */
		private void generateSpiralOrder() {
			Collection temp = new LinkedHashSet(tiles.size());
			// The grid is taken as 0..maxX by 0..maxY. Example: maxX=3, maxY=2 gives a 4x3 grid,
			// 12 steps, starting at (1,1).
			int tilesEast = maxX + 1;
			int tilesSouth = maxY + 1;
			TileId tileId;
			int centreX = maxX / 2;
			int centreY = maxY / 2;
			int totalSteps = tilesEast * tilesSouth;
			byte curX = (byte) centreX;
			byte curY = (byte) centreY;
			boolean goingEast = true;
			boolean goingSouth = true;
			boolean limitY = true;
			int maxNumSteps = 1;
			int mySteps1 = 0;
			int maxNumSteps2 = 1;
			int mySteps2 = 0;
			int skipper = 0;
			// Only positions visited by this walk are kept, because tiles is replaced by temp; a
			// tile the walk never reaches drops out.
			for (int i = 0; i < totalSteps; i++) {
				tileId = TileId.of(layer, curX, curY);
				if (tiles.contains(tileId))
					temp.add(tileId);
				// Vertical and horizontal legs alternate. Each finished leg flips its direction,
				// and a vertical leg that grows hands over to a horizontal one.
				if (limitY == true) {
					curY = goingSouth == true ? (byte) (curY + 1)
							: (byte) (curY - 1);
					mySteps1++;
					if (mySteps1 >= maxNumSteps) {
						// Once a vertical leg spans the full height it no longer grows. The walk
						// instead jumps sideways by the horizontal leg length plus skipper and
						// steps back one row.
						if (maxNumSteps == tilesSouth) {
							curX = goingSouth == true ? (byte) (curX + maxNumSteps2 + skipper)
									: (byte) (curX - maxNumSteps2 - skipper);
							curY = goingSouth == true ? (byte) (curY - 1)
									: (byte) (curY + 1);
							skipper++;
						} else {
							maxNumSteps++;
							limitY = false;
						}
						mySteps1 = 0;
						goingSouth = !goingSouth;
					}
				} else {
					curX = goingEast == true ? (byte) (curX + 1) : (byte) (curX - 1);
					mySteps2++;
					if (mySteps2 >= maxNumSteps2) {
						if (maxNumSteps2 == tilesEast) {
							curY = goingEast == true ? (byte) (curY - maxNumSteps
									- skipper)
									: (byte) (curY + maxNumSteps + skipper);
							curX = goingEast == true ? (byte) (curX - 1)
									: (byte) (curX + 1);
							skipper++;
						} else {
							maxNumSteps2++;
							limitY = true;
						}
						mySteps2 = 0;
						goingEast = !goingEast;
					}
				}
			}
			tiles = temp;
			sorted = true;
		}

		/**
		 * Depending on the position and state provide a set of Tiles of a
		 * single layer ordered from the centre outward in an expanding spiral .
		 */
		public Collection getTiles() {
			// The spiral is rebuilt only when addTile has changed the set since the last call.
			if (!sorted)
				generateSpiralOrder();
			return tiles;
		}

		/**
		 * Add a TileId
		 * 
		 */
		public boolean addTile(TileId tileId) {
			// A tile from another layer is refused with false and leaves the extents unchanged.
			if (tileId.getLayer() == layer) {
				tiles.add(tileId);
				byte x = tileId.getTileX();
				byte y = tileId.getTileY();
				minX = (byte) Math.min(minX, x);
				maxX = (byte) Math.max(maxX, x);
				minY = (byte) Math.min(minY, y);
				maxY = (byte) Math.max(maxY, y);
				sorted = false;
				return true;
			}
			return false;
		}
	}
}
