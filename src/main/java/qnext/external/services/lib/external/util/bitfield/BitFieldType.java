package qnext.external.services.lib.external.util.bitfield;

/** Interface that provides metadata describing the contents of the underlying number. */
public interface BitFieldType extends Cloneable, Comparable {
    /** Flag passed to the log when a bit check fails. */
    public final static boolean ENABLED = true;
	
	/** Compares bit field types. 
	 *  @see java.lang.Comparable#compareTo(java.lang.Object) */
	public int compareTo(Object obj);

	/** Returns a flag indicating whether this bit field instance equals another. 
	 *  @see java.lang.Object#equals(java.lang.Object) */
	public boolean equals(Object obj);

	/** Returns the hash code to be associated with this bit field type. 
	 *  @see java.lang.Object#hashCode() */
	public int hashCode();

	/** Returns a replica of this object. 
	 *  @see java.lang.Object#clone() */
	public Object clone() throws CloneNotSupportedException;
	
	/** Superclass for metadata object that returns the bit mask associated with this layout. */
	public static abstract class Layout {
		/** Computes the number of bytes needed for the number of bits. */
		protected final static int bytesFor(final int bitCnt) {
			// Rounds up to whole bytes: 12 bits give ((11 >> 3) + 1) = 2, and 0 bits give 0.
			final int byteCnt = ((bitCnt - 1) >> 3) + 1;
			return byteCnt;
		}
		
		/** Vector of base-2 log of number of bytes. */
        private final static int[] LOG2_BYTES = { 0, 1, 2, 3, 3, 4, 4, 4, 4 };
		
		/** Computes the base-2 log of number of bytes in a data field. */
		protected final static int log2Bytes(final int byteCnt) {
            // The table is indexed by byte count 0 to 8. A count of 3 rounds up to the int code 3,
            // and counts 5 to 7 round up to the long code 4. A byte count above 8 throws
            // ArrayIndexOutOfBoundsException.
            return LOG2_BYTES[byteCnt];
        }

        /** Computes the bit mask for a bit field with this number of bits. */
        protected final static long maskFor(final int bitCnt) {
            // Shifting all ones left leaves ones above the field, so 8 bits give
            // 0xFFFFFFFFFFFFFF00.
            final long mask = bitCnt >= 64 ? 0L : (0xffffffffffffffffL << (long) bitCnt);
            return mask;
        }

        /** Returns the number of bits in this bit field. */
        public abstract int getBitCount();
	
		/** Returns the mask of the bits that lie outside this bit field. */
		public long getMask() {
            // Recomputed on every call; subclasses may cache it.
            final long mask = maskFor(getBitCount());
            return mask;
        }
	}

	/** Returns the bit field layout object associated with this bit field type. */
	public abstract Layout getLayout();

	/** Returns a bit field of this type that shares the layout (bit interpretation). */
	public BitFieldType copy();
}
