package qnext.external.services.lib.data.simple;

import java.io.Serializable;

/**
 * A set of flags held in one int; each flag is a mask such as 0x0004.
 */
public class KBitmaskInt implements Serializable {

	private int bits;

	public KBitmaskInt() {
	}

	public KBitmaskInt(int bits) {
		this.bits = bits;
	}

	public KBitmaskInt(KBitmaskInt other) {
		this.bits = other.bits;
	}

	/** Sets (value true) or clears the bits of the mask. */
	public void setBit(boolean value, int mask) {
		bits = value ? (bits | mask) : (bits & ~mask);
	}

	/** True when every bit of the mask is set. */
	public boolean isBitSet(int mask) {
		return mask == (bits & mask);
	}

	public int intValue() {
		return bits;
	}

	/** A copy of the flags. */
	@Override
	public Object clone() {
		return new KBitmaskInt(this);
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof KBitmaskInt) && bits == ((KBitmaskInt) other).bits;
	}

	@Override
	public int hashCode() {
		return bits;
	}

	@Override
	public String toString() {
		return String.valueOf(bits);
	}
}
