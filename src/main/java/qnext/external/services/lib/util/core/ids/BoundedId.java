package qnext.external.services.lib.util.core.ids;

import qnext.external.services.lib.bits.FixedBitNumber;

/**
 * Ids that fit in a given number of bits.
 */
public class BoundedId {

	/**
	 * The number of bits that the ids 0 to count-1 need: 1024 ids need 10 bits, 1025 need 11.
	 */
	public static int bitsFor(int count) {
		int bits = 0;
		while ((1L << bits) < count) {
			bits++;
		}
		return bits;
	}

	/**
	 * An id with the width it is bounded to.
	 */
	public static class Value extends FixedBitNumber {

		public Value(long id, int bits) {
			super(id, bits);
		}
	}
}
