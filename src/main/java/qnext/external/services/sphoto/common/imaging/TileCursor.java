package qnext.external.services.sphoto.common.imaging;

/**
 * Tile cursor definition for layout of set of tiles. Contains information for a
 * virtual reference of tile placement, and access to the required positions
 * 
 */
public class TileCursor {

	private int column = 0;
	private int row = 0;
	private int level; // Subtiles are split into their own level
	private int base; // Base tile index of the level

	public TileCursor() {

	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	/**
	 * @return the row
	 */
	public int getRow() {
		return row;
	}

	/**
	 * @param row
	 *            the row to set
	 */
	public void setRow(int row) {
		this.row = row;
	}

	/**
	 * True only when column and row are equal.
	 */
	public boolean isSquare() {
		if (column == row)
			return true;
		else
			return false;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getBase() {
		return base;
	}

	public void setBase(int base) {
		this.base = base;
	}

	/**
	 * Copies all four fields, so the two cursors are equal afterwards.
	 */
	public void copyFrom(TileCursor tileCursor) {
		level = tileCursor.getLevel();
		base = tileCursor.getBase();
		row = tileCursor.getRow();
		column = tileCursor.getColumn();
	}

	/**
	 * Determines whether the level lies within the band that starts at the
	 * base and ends just below the base scaled by 1.414.
	 * 
	 */
	public boolean isWithinLevelBand() {
		// Example: base 10 gives floor(14.14)=14, so levels 10 to 13 pass. A base of 0 or 1 gives
		// an empty band, since floor(base*1.414) equals base.
		if ((level >= base) && (level < Math.floor(base * 1.414))) {
			return true;
		} else {
			return false;
		}
	}
}
