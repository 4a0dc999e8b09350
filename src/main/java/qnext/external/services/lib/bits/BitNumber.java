/*
 * Holds a value as a long of bits whose width is given by the spec that getSpec() returns, and
 * whose mask marks the bits a value may not use. setBits checks each new value against that mask,
 * logs it when it does not fit, and stores it anyway. Reading, writing, printing and parsing all
 * cast the spec to ByteSpec and pick a signed Java type from its log index, so they throw
 * ClassCastException for any other spec.
 */
package qnext.external.services.lib.bits;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.io.serial.DataReader;

/**
 * Abstract base class for implementations of {@link BitValue}, that are also Numbers.
 * 
 */
public abstract class BitNumber extends Number implements BitHolder
{
	/** internal bit representation */
	private long bits;

	
	/**
	 * @return a copy of this <code>BitNumber</code> containing the unused bits in <code>this</code>.
	 */
	public BitValue copyMasked()
	{
		final long mask = this.getSpec().getMask();
		BitNumber masked = null;
		// A mask of 0 means the spec uses all 64 bits, so there are no unused bits and null is
		// returned; null also comes back when cloning fails.
		if (0 != mask)
		{
			Object cloned = null;
			try
			{
				cloned = this.clone();
			}
			catch (final CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
			if (null != cloned)
			{
				masked = (BitNumber) cloned;
				// This assigns the field directly rather than calling setBits, because the mask
				// bits always lie outside the width and would be logged as an error. Example: an
				// 8-bit spec gives a copy holding 0xFFFFFFFFFFFFFF00.
				masked.bits = mask;
			}
		}
		return masked;
	}

	/**
	 * Sets the bits, logging an error if they exceed the spec's bit count.
	 * @param bits the new bits
	 */
	protected final void setBits(final long bits)
	{
		final long errMask = this.getSpec().getMask();
		// Example: with an 8-bit spec, 0x1FF & 0xFFFFFFFFFFFFFF00 gives 0x100, which is not 0, so
		// the value is logged.
		if (0 != (bits & errMask))
		{
			DebugLog.log("Invalid bit check: value " + bits + "; errMask = " + errMask, DebugLog.LogLevel.ERROR, true);
		}
		this.bits = bits;
	}

	/**
	 * @param bits the initial bits
	 */
	public BitNumber(final long bits)
	{
		// getSpec() runs here before any subclass constructor body, so it must not rely on
		// subclass fields at this point.
		this.setBits(bits);
	}

	/**
	 * Leaves bits at 0 without a check, so a subclass can set up its spec first and then call
	 * setBits, as FixedBitNumber does.
	 */
	protected BitNumber()
	{

	}
	
	/**
	 * @param other the number to copy the bits from
	 */
	public BitNumber(final BitNumber other)
	{
		this.setBits(other.bits);
	}
	/**
	 * @return the internal bits
	 */
	public long getBits()
	{
		return this.bits;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(final Object o)
	{
		final long bits = ((BitNumber) o).bits;
		int order = 0;
		// The comparison is signed, so bits -1 order before 1.
		if (this.bits < bits)
		{
			order = -1;
		}
		else if (this.bits > bits)
		{
			order = +1;
		}
		return order;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object obj)
	{
		boolean equals = obj instanceof BitValue;
		if (equals)
		{
			equals = this.bits == ((BitNumber) obj).bits;
		}
		return equals;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// This folds the high half into the low half. Equal bits give equal hashes, which matches
		// equals.
		return (int) (this.bits ^ (this.bits >>> 32));
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies field by field, so the copy shares the same spec object.
		return (BitValue) super.clone();
	}

	/**
	 * @see java.lang.Number#intValue()
	 */
	@Override
	public final int intValue()
	{
		return (int) this.bits;
	}

	/**
	 * @see java.lang.Number#longValue()
	 */
	@Override
	public final long longValue()
	{
		return this.bits;
	}

	/**
	 * @see java.lang.Number#floatValue()
	 */
	@Override
	public final float floatValue()
	{
		// A float holds only 24 bits of precision, so larger values may be rounded.
		return this.bits;
	}

	/**
	 * @see java.lang.Number#doubleValue()
	 */
	@Override
	public final double doubleValue()
	{
		return this.bits;
	}

	/**
	 * 
	 * @see qnext.external.services.lib.io.file.bits.BitHolder#readFrom(qnext.external.services.lib.io.serial.DataReader)
	 */
	public void readFrom(final DataReader in) throws IOException
	{
		final int log2ByteCnt = ((BitNumber.ByteSpec) this.getSpec()).getLogIndex();
		switch (log2ByteCnt)
		{
			case 0: /* skip reading for zero-bits */
				this.setBits(0L);
				break;
			case 1:
				this.setBits(in.readByte());
				break;
			case 2:
				this.setBits(in.readShort());
				break;
			// Index 3 covers specs of 3 and 4 bytes, and both read four bytes. The signed result
			// is sign-extended into the long.
			case 3:
				this.setBits(in.readInt());
				break;
			case 4:
				this.setBits(in.readLong());
				break;
			default:
				// For an unknown index nothing is read and the bits stay as they were.
				new Throwable("log2ByteCnt = " + log2ByteCnt).printStackTrace();
				break;
		}
	}

	/**
	 * 
	 * @see qnext.external.services.lib.io.file.bits.BitHolder#writeTo(java.io.DataOutputStream)
	 */
	public void writeTo(final DataOutputStream stream) throws IOException
	{
		final int log2ByteCnt = ((BitNumber.ByteSpec) this.getSpec()).getLogIndex();
		switch (log2ByteCnt)
		{
			case 0: /* skip writing for zero-bits */
				// no-op
				break;
			case 1:
				stream.writeByte((int) this.bits);
				break;
			case 2:
				stream.writeShort((int) this.bits);
				break;
			// Example: a 24-bit spec gives bytesFor 3, then LOG2_TABLE[3] is 3, so four bytes are
			// written.
			case 3:
				stream.writeInt((int) this.bits);
				break;
			case 4:
				stream.writeLong(this.bits);
				break;
			default:
				new Throwable("log2ByteCnt = " + log2ByteCnt).printStackTrace();
				break;
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		final int log2ByteCnt = ((BitNumber.ByteSpec) this.getSpec()).getLogIndex();
		String representation = "";
		switch (log2ByteCnt)
		{
			case 0: /* zero-bits */
				representation = "0";
				break;
			case 1:
				// byteValue keeps only the low 8 bits, so bits 200 print as -56.
				representation = String.valueOf(this.byteValue());
				break;
			case 2:
				representation = String.valueOf(this.shortValue());
				break;
			case 3:
				representation = String.valueOf(this.intValue());
				break;
			case 4:
				representation = String.valueOf(this.longValue());
				break;
			default:
				new Throwable("log2ByteCnt = " + log2ByteCnt).printStackTrace();
				break;
		}
		return representation;
	}

	/**
	 * 
	 * @see qnext.external.services.lib.io.file.bits.BitHolder#setFromString(java.lang.String)
	 */
	public void setFromString(final String uncookedXmlString)
	{
		final int log2ByteCnt = ((BitNumber.ByteSpec) this.getSpec()).getLogIndex();
		switch (log2ByteCnt)
		{
			case 0: /* skip reading for zero-bits */
				this.setBits(0L);
				break;
			case 1:
				// The parse methods accept only signed ranges, so "200" throws
				// NumberFormatException here. Text that is not a number also throws.
				this.setBits(Byte.parseByte(uncookedXmlString));
				break;
			case 2:
				this.setBits(Short.parseShort(uncookedXmlString));
				break;
			case 3:
				this.setBits(Integer.parseInt(uncookedXmlString));
				break;
			case 4:
				this.setBits(Long.parseLong(uncookedXmlString));
				break;
			default:
				new Throwable("log2ByteCnt = " + log2ByteCnt).printStackTrace();
				break;
		}
	}
	/**
	 * Bit specification with precomputed byte count, log index and mask.
	 */
	public static class ByteSpec extends BitValue.BitSpec
	{
		protected final int bitCount;
		protected final int byteCount;
		protected final int logIndex;
		protected final long mask;

		/**
		 * @param bitCount number of bits
		 */
		public ByteSpec(final int bitCount)
		{
			// bitCount must be 0 to 64, because 65 gives a byteCount of 9, which is past the end
			// of LOG2_TABLE. Example: 12 gives byteCount 2, logIndex 2 and mask
			// 0xFFFFFFFFFFFFF000. 0 gives byteCount 0, logIndex 0 and mask -1, so any nonzero
			// value is logged.
			this.bitCount = bitCount;
			this.byteCount = BitValue.BitSpec.bytesFor(this.bitCount);
			this.logIndex = BitValue.BitSpec.log2Index(this.byteCount);
			this.mask = BitValue.BitSpec.maskFrom(this.bitCount);
		}

		@Override
		public final int getBitCount()
		{
			return this.bitCount;
		}

		public final int getByteCount()
		{
			return this.byteCount;
		}

		public final int getLogIndex()
		{
			return this.logIndex;
		}

		@Override
		public final long getMask()
		{
			return this.mask;
		}
	}
}
