package qnext.external.services.backgammon.board;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

/**
 * level 0 makes every check below return true, whoever the owner is.
 */
public class DoublingCube {
	public byte owner = -1; // -1 = no owner
	public byte level = 0;
	public byte flag = 0;
	
	public void reset() {
		level = 0; // no level;
	}
	
	/**
	 * The ints are narrowed to byte, so values outside -128..127 wrap.
	 */
	public void set(int owner, int level) {
		this.owner = (byte) owner;
		this.level = (byte) level;
	}
	
	/**
	 * With owner 0, an offer is still allowed while level is below 2.
	 */
	public boolean canPlayerOffer() {
	boolean result = false;
		if (owner == 1 || level == 0) {
			result = true;
		}
		else if (owner == 0 && level < 2) {
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}
	public boolean canPlayerAccept() {
	boolean result = false;
		if (owner == 1 || level == 0) {
			result = true;
		}
		return result;
	}
	
	// player can refuse or accept
	public boolean canPlayerRespond() {
	boolean result = false;
		if (owner == 1 || level == 0) {
			result = true;
		}
		return result;
	}
	
	public boolean canOpponentOffer() {
	boolean result = false;
		if (owner == 0 || level == 0) {
			result = true;
		}
		else if (owner == 1 && level < 2) {
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}
	
	public boolean isOwnedByOpponent() {
		boolean result = false;
		if (owner == 0 || level == 0) {
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}
	
	public boolean isOwnedByPlayer() {
		boolean result = false;
		if (owner == 0 || level == 0) {
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}
	
	/**
	 * flag is not copied.
	 */
	public void copyFrom(DoublingCube dc) {
		owner = dc.owner;
		level = dc.level;
	}
	
	/**
	 * Expects "level,owner,flag," as written by toString(). A missing or non-byte token throws, so
	 * this never returns false.
	 */
	public boolean parse(String s) {
		boolean done = true;
		StringTokenizer tokenizer = new StringTokenizer(s, ",");
		WeakReference ref = new WeakReference(tokenizer);
		level = Byte.valueOf(tokenizer.nextToken()).byteValue();
		owner = Byte.valueOf(tokenizer.nextToken()).byteValue();
		flag = Byte.valueOf(tokenizer.nextToken()).byteValue();
		return done;
	}

	public String toString() {

		String result = "";

	  result += Byte.toString(level) + ",";
	  result += Byte.toString(owner) + ",";
	  result += Byte.toString(flag) + ",";
	  return result;
	}
}
