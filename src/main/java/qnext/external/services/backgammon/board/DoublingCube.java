package qnext.external.services.backgammon.board;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

/**
 * One point of the board: the owner of its checkers and how many there are. count 0 makes every
 * landing check below return true, whoever the owner is.
 */
public class DoublingCube {
	public byte owner = -1; // -1 = no owner
	public byte count = 0;
	public byte moveMarks = 0;
	
	public void reset() {
		count = 0; // no count;
	}
	
	/**
	 * The ints are narrowed to byte, so values outside -128..127 wrap.
	 */
	public void set(int owner, int count) {
		this.owner = (byte) owner;
		this.count = (byte) count;
	}
	
	/**
	 * Owner 1 may land here, hitting a single owner 0 checker.
	 */
	public boolean canLandOnReverse() {
	boolean result = false;
		if (owner == 1 || count == 0) {
			result = true;
		}
		else if (owner == 0 && count < 2) {
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}
	public boolean canLandBackward() {
	boolean result = false;
		if (owner == 1 || count == 0) {
			result = true;
		}
		return result;
	}
	
	public boolean isOpenForOpponent() {
	boolean result = false;
		if (owner == 1 || count == 0) {
			result = true;
		}
		return result;
	}
	
	public boolean canLandOn() {
	boolean result = false;
		if (owner == 0 || count == 0) {
			result = true;
		}
		else if (owner == 1 && count < 2) {
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}
	
	public boolean canLandForward() {
		boolean result = false;
		if (owner == 0 || count == 0) {
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}
	
	public boolean isOpenForMover() {
		boolean result = false;
		if (owner == 0 || count == 0) {
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}
	
	/**
	 * moveMarks is not copied.
	 */
	public void copyFrom(DoublingCube dc) {
		owner = dc.owner;
		count = dc.count;
	}
	
	/**
	 * Expects "count,owner,moveMarks," as written by toString(). A missing or non-byte token throws, so
	 * this never returns false.
	 */
	public boolean parse(String s) {
		boolean done = true;
		StringTokenizer tokenizer = new StringTokenizer(s, ",");
		WeakReference ref = new WeakReference(tokenizer);
		count = Byte.valueOf(tokenizer.nextToken()).byteValue();
		owner = Byte.valueOf(tokenizer.nextToken()).byteValue();
		moveMarks = Byte.valueOf(tokenizer.nextToken()).byteValue();
		return done;
	}

	public String toString() {

		String result = "";

	  result += Byte.toString(count) + ",";
	  result += Byte.toString(owner) + ",";
	  result += Byte.toString(moveMarks) + ",";
	  return result;
	}
}
