/*
 * Holds a mutable start, current and end position for a range of tiles. The copy constructor reads
 * the three ints from another range, so later setter calls on either object leave the other
 * unchanged.
 */
package qnext.external.services.sphoto.common.imaging;

/**
 * Class handles the tile ranges.
 * 
 */
public class TileRange {
	private int start = 0;
	private int current = 0;
	private int end = 0;

	public TileRange() {
		this.start = 0;
		this.current = 0;
		this.end = 0;
	}

	/**
	 * Nothing here keeps current between start and end; any values are accepted as given.
	 */
	public TileRange(int start, int current, int end) {
		this.start = start;
		this.current = current;
		this.end = end;
	}

	public TileRange(TileRange tileRange) {
		this.start = tileRange.getStart();
		this.current = tileRange.getCurrent();
		this.end = tileRange.getEnd();
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	@Override
	public String toString() {
		return "start = " + start + " current = " + current + " end = " + end;
	}
}
