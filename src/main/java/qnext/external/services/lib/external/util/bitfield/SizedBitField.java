package qnext.external.services.lib.external.util.bitfield;

/** Specialized, sized BitField implementation whose layout holds a bit size. 
 *  Extend this class to describe how you will use the BitField data. */
public class SizedBitField extends BitFieldNumber {
	/** Creates 64-bit BitField from a long. */
	protected SizedBitField(final long bits) {
        // The layout must be assigned before setBits, which reads getLayout() for the mask check.
        this.layout = new SizeLayout(Long.SIZE);
        setBits(bits);
    }

    /** Creates 32-bit BitField from an int. */
    protected SizedBitField(final int bits) {
        this.layout = new SizeLayout(Integer.SIZE);
        setBits(bits);
    }

    /** Creates 16-bit BitField from a short. */
    protected SizedBitField(final short bits) {
        this.layout = new SizeLayout(Short.SIZE);
        setBits(bits);
    }

    /** Creates 8-bit BitField from a byte. */
    protected SizedBitField(final byte bits) {
        this.layout = new SizeLayout(Byte.SIZE);
        setBits(bits);
    }

    /** Creates BitField object with a long value and a size in bits. */
    public SizedBitField(final long bits, final int size) {
        this.layout = new SizeLayout(size);
        setBits(bits);
    }

    /** Constructor that copies the size and bits of another SizedBitField. */
    public SizedBitField(final SizedBitField orig) {
        // Builds its own layout of the same size rather than sharing the original's.
        final int size = orig.getLayout().getBitCount();
        this.layout = new SizeLayout(size);
        setBits(orig.getBits());
	}

    /** Concatenates other BitFields to create a SizedBitField with greater size. */
    public SizedBitField(final BitFieldNumber[] bitfields) {
        this(concatenate(bitfields));
    }

    /** Catenates other BitFields to create a SizedBitField with greater size. */
    public static SizedBitField concatenate(final BitFieldNumber[] bitfields) {
        // Each field is appended below the previous ones, so the first element ends up in the
        // highest bits. A 4-bit 0xA followed by an 8-bit 0x3C gives 0xA3C with size 12. An empty
        // array gives size 0 and value 0.
        long field = 0;
        int size = 0;
        for (int idx = 0; idx < bitfields.length; ++idx) {
            final BitFieldNumber bitfield = bitfields[idx];
            final int sz = bitfield.getLayout().getBitCount();
            size += sz;
            field = sz >= 64 ? 0 : field << sz;
            // Each field's bits are masked to its size before the OR, so a sign-extended value
            // does not overlap its neighbour. The total size must stay at or below 64, or the
            // earliest fields are shifted out.
            field |= sz >= 64 ? bitfield.getBits() : bitfield.getBits() & ((1L << sz) - 1);
        }
		
		final SizedBitField concat = new SizedBitField(field, size);
		return concat;
	}

	/** @see qnext.external.services.lib.external.util.bitfield.BitFieldType#getLayout() */
	@Override
	public BitFieldType.Layout getLayout() {
		return this.layout;
	}

	/** Layout containing sized bit field metadata. */
	private SizeLayout layout;
	
	/** Simple subclass of Layout that simply returns a permitted size number. */
	protected class SizeLayout extends BitFieldType.Layout {
		public SizeLayout(final int size) {
			this.size = size;
		}
		
		/** Number of bits delivered at accessors. */
		private final int size;

		/** @see qnext.external.services.lib.external.util.bitfield.BitFieldType.Layout#getBitCount() */
		@Override
		public int getBitCount() {
			return this.size;
		}
	}
}
