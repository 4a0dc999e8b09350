package qnext.external.services.lib.bits;

/**
 * Base interface for 'value types'. Model the 'value-semantics' behaviour, represented
 * by the standard {@link java.lang.Object} services (e.g. {@link java.lang.Object#equals(java.lang.Object)equals},
 * {@link java.lang.Object#hashCode()hashCode}, {@link java.lang.Object#clone() clone} methods).
 * 
 */
public interface BitValue extends Comparable, Cloneable
{
	/** Constant flag, always <code>true</code>. */
	boolean ENABLED = true;

	int compareTo(final Object other);

	boolean equals(final Object obj);

	int hashCode();

	Object clone() throws CloneNotSupportedException;
	
	/**
	 * @return the bit specification of this value.
	 */
	BitValue.BitSpec getSpec();

	/**
	 * @return a copy of this <code>BitValue</code> containing the unused bits in <code>this</code>.
	 */
	BitValue copyMasked();
	
	/**
	 * Describes the bit width of a value.
	 */
	public static abstract class BitSpec
	{
		/*
		 * support-code for implementations
		 */
		/**
		 * Number of bytes needed to hold the given number of bits.
		 *
		 * @param bitCount number of bits
		 * @return number of bytes
		 */
		protected static final int bytesFor(final int bitCount)
		{
			// Rounds up to whole bytes: 1 to 8 bits give 1, and 9 give 2. 0 gives 0 because -1 >>
			// 3 stays -1.
			return ((bitCount - 1) >> 3) + 1;
		}

		/**
		 * Indexed by byte count 0 to 8. A larger count, from more than 64 bits, throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private static final int[] LOG2_TABLE =
		{
			/*
			 * byte count : index -> 0:0, 1:1, 2:2, 3-4:3, 5-8:4
			 */
			0, 1, 2, 3, 3, 4, 4, 4, 4
		};
		/**
		 * @param byteCount number of bytes
		 * @return the log index for the byte count
		 */
		protected static final int log2Index(final int byteCount)
		{
			return BitValue.BitSpec.LOG2_TABLE[byteCount];
		}

		/**
		 * Returns bit-mask for the given <code>bitCount</code>, s.t.
		 * <li><code> value & mask( bitCount ) = 0 </code> iff <code>
		 * bitCount(value) <= bitCount</code></li>
		 *
		 * @param bitCount number of bits to check for/against
		 * @return the mask
		 */
		protected static final long maskFrom(final int bitCount)
		{
			// Example: 8 gives 0xFFFFFFFFFFFFFF00. Java uses only the low six bits of the shift
			// count, so 64 and more are handled apart and give 0.
			return bitCount >= 64 ? 0L : (((long) -1) << bitCount);
		}

		/**
		 * @return number of bits
		 */
		public abstract int getBitCount();

		/**
		 * @return the mask of the bits not used by this spec
		 */
		public long getMask()
		{
			// Recomputed on every call, whereas ByteSpec stores its mask.
			return BitValue.BitSpec.maskFrom(this.getBitCount());
		}
	}
}
