package qnext.external.services.lib.external.util.bitfield;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.serial.io.ByteInput;

/** A Number class that implements SerBitField and holds its content in a 64-bit long internally. 
 *  <BR />The layout returned by getLayout() decides how many of the 64 bits are used 
 *  when the value is checked, read, written and printed. */
public abstract class BitFieldNumber extends Number implements SerBitField {
    /** Constructor that creates a BitFieldNumber from a long value representing the contents of this BitField. */
    public BitFieldNumber(final long bits) {
        // getLayout() runs here before any subclass field is assigned, so a subclass that keeps
        // its layout in an instance field must use the no-argument constructor and call setBits
        // once its layout is set, as SizedBitField does.
        setBits(bits);
    }

    public BitFieldNumber(final BitFieldNumber other) {
        setBits(other.bits);
    }

    /** Returns a clone that shares the Layout instance as a reference and holds the layout's mask as its bits. 
     *  Returns null if the mask is 0 or cloning fails. 
     *  @see qnext.external.services.lib.external.util.bitfield.BitFieldType#copy() */
    @Override
    public BitFieldType copy() {
        BitFieldNumber container = null;
        final long errmask = getLayout().getMask();
        if (0 != errmask) {
            Object clone = null;
            try {
                // The clone shares the layout reference, so the copy keeps the same bit
                // interpretation.
                clone = clone();
            } catch (final CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (null != clone) {
                container = (BitFieldNumber) clone;
                // Assigns the field directly because every bit of the mask lies inside the mask,
                // so setBits would log it.
                container.bits = errmask;
			}
		}
		
		return container;
	}

    /** Minimum-configuration constructor calls setBits later. */
    protected BitFieldNumber() {
    }

    /** The contents of the field.
     *  <br>Returns 0L if the bits have never been set. */
    public long getBits() {
        return this.bits;
    }

    /** Changes the contents of the bit field, logging values that have bits inside the layout's mask. */
    protected final void setBits(final long bits) {
        // The mask marks the bits above the field. For a 12-bit layout, a value of 0x1000 sets a
        // masked bit and is logged, but it is still stored below.
        final long errmask = getLayout().getMask();
        if (0 != (bits & errmask)) {
            final String err = "Invalid bit check: value " + bits + "; errMask = " + errmask;
            DebugLog.log(err, DebugLog.ErrorLevel.INFO, ENABLED);
        }
        this.bits = bits;
    }

    /** Bits are implemented as a long value. */
    private long bits;

	/** Comparator for comparing the bit contents of this instance to those in another instance. */
	@Override
	public int compareTo(final Object obj) {
		// Orders by signed 64-bit value and ignores the layout. An argument that is not a
		// BitFieldNumber throws ClassCastException.
		int result = 0;
		final BitFieldNumber cmp = (BitFieldNumber) obj;
		if (this.bits < cmp.bits) {
			result = -1;
        } else if (this.bits > cmp.bits) {
            result = 1;
        }
        return result;
    }

    /** Check for bit type and equal values. 
     *  @see qnext.external.services.lib.external.util.bitfield.BitFieldType#equals(java.lang.Object) */
    @Override
    public final boolean equals(final Object another) {
        boolean equal = false;
        if (another instanceof BitFieldType) {
            final BitFieldNumber bitfield = (BitFieldNumber) another;
            // Only the bits are compared, so an 8-bit field and a 32-bit field that both hold 5
            // are equal. hashCode depends on the bits alone to stay consistent with this.
            equal = this.bits == bitfield.bits;
        }
        return equal;
	}
	
	/** Returns XOR of top half of long with bottom half of long.
	 * @see qnext.external.services.lib.external.util.bitfield.BitFieldType#hashCode() */
	@Override
	public int hashCode() {
        // Folds both halves into the int: bits 0x0000000100000002 hash to 1 ^ 2 = 3.
        final int hash = (int) (this.bits ^ (this.bits >>> 32));
        return hash;
    }
	
	/** Returns a shallow copy made by Object.clone().
	 * @see qnext.external.services.lib.external.util.bitfield.BitFieldType#clone() */
	@Override
	public Object clone() throws CloneNotSupportedException {
		final BitFieldType clone = (BitFieldType) super.clone();
		return clone;
	}

    /** Convenience method that returns the lower 32 bits of the long. */
    @Override
    public final int intValue() {
        // Keeps the low 32 bits only, so 0x100000005 gives 5.
        final int intVal = (int) this.bits;
        return intVal;
    }

    /** The entire 64 bits. */
    @Override
    public final long longValue() {
        return this.bits;
    }

    /** Returns the long value as a float. */
    @Override
    public final float floatValue() {
        return this.bits;
    }

    /** Returns the long value as a double. */
    @Override
    public final double doubleValue() {
        return this.bits;
    }

    /** Reads bits as the integer type that matches the layout's byte count from a byte stream. */
    public void fromByteStream(final ByteInput in) throws IOException {
        // getLayout() must return a Sizing. Its code selects the width: 0 means no data, 1 byte, 2
        // short, 3 int and 4 long.
        final int log2ByteCnt = ((Sizing) getLayout()).getLog2ByteCount();
        switch (log2ByteCnt) {
        case 0:
            // A zero-width field reads nothing from the stream, matching toByteStream, which
            // writes nothing.
            setBits(0);
            break;
        case 1:
            setBits(in.readByte() & 0xFFL);
            break;
        case 2:
            setBits(in.readShort() & 0xFFFFL);
            break;
        case 3:
            setBits(in.readInt() & 0xFFFFFFFFL);
            break;
        case 4:
            setBits(in.readLong());
            break;
        default:
            (new Throwable("log2ByteCnt = " + log2ByteCnt)).printStackTrace();
            break;
        }
    }

    /** Writes the bits as the integer type that matches the layout's byte count (numbers are sent in big-endian order). */
    public void toByteStream(final DataOutputStream out) throws IOException {
        // DataOutputStream writes in big-endian order. writeByte and writeShort keep only the low
        // 8 and 16 bits of the value.
        final int log2ByteCnt = ((Sizing) getLayout()).getLog2ByteCount();
        switch (log2ByteCnt) {
        case 0:
            break; // Do NOT transmit 0 word!
        case 1:
            out.writeByte((int) this.bits);
            break;
        case 2:
            out.writeShort((int) this.bits);
            break;
        case 3:
            out.writeInt((int) this.bits);
            break;
        case 4:
            out.writeLong(this.bits);
            break;
        default:
            (new Throwable("log2ByteCnt = " + log2ByteCnt)).printStackTrace();
            break;
        }
    }

    @Override
    public String toString() {
        final int log2ByteCnt = ((Sizing) getLayout()).getLog2ByteCount();
        String str = "";
        switch (log2ByteCnt) {
        case 0:
            str = "0";
            break;
        case 1:
            // byteValue() narrows intValue(), so an 8-bit field holding 200 prints as -56.
            str = String.valueOf(byteValue());
            break;
        case 2:
            str = String.valueOf(shortValue());
            break;
        case 3:
            str = String.valueOf(intValue());
            break;
        case 4:
            str = String.valueOf(longValue());
            break;
        default:
            (new Throwable("log2ByteCnt = " + log2ByteCnt)).printStackTrace();
            break;
        }

        return str;
    }

    public void setFromString(final String str) {
        // The parse type matches the width, so "200" on an 8-bit layout throws
        // NumberFormatException and nothing is stored. An unknown width leaves the bits unchanged.
        final int log2ByteCnt = ((Sizing) getLayout()).getLog2ByteCount();
        switch (log2ByteCnt) {
        case 0:
            setBits(0L);
            break;
        case 1:
            setBits(Byte.parseByte(str));
            break;
        case 2:
            setBits(Short.parseShort(str));
            break;
        case 3:
            setBits(Integer.parseInt(str));
            break;
        case 4:
            setBits(Long.parseLong(str));
            break;
        default:
            (new Throwable("log2ByteCnt = " + log2ByteCnt)).printStackTrace();
            break;
        }
    }

    /** Layout that precomputes the byte count, base-2 log of the byte count and mask for a bit count. */
    public static class Sizing extends BitFieldType.Layout {
        protected final int bitCount;
        protected final int byteCount;
        protected final int log2ByteCount;
        protected final long mask;

        /**
         * For example, 12 bits give byteCount 2, log2ByteCount 2 (short) and mask
         * 0xFFFFFFFFFFFFF000.
         */
        public Sizing(final int bitCount) {
            this.bitCount = bitCount;
            this.byteCount = bytesFor(bitCount);
            this.log2ByteCount = log2Bytes(this.byteCount);
            this.mask = maskFor(bitCount);
        }

        @Override
        public final int getBitCount() {
            return this.bitCount;
        }

        public final int getByteCount() {
            return this.byteCount;
        }

        public final int getLog2ByteCount() {
            return this.log2ByteCount;
        }

        @Override
        public final long getMask() {
            return this.mask;
        }

    }
}
