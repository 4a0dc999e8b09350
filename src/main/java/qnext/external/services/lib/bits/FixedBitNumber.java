package qnext.external.services.lib.bits;

/**
 * {@link BitValue} implementation for fixed widths.
 * 
 */
public class FixedBitNumber extends BitNumber
{

	protected class FixedSpec extends BitValue.BitSpec
	{
		private final int bitCount;
	
		public FixedSpec(final int bitCount)
		{
			this.bitCount = bitCount;
		}
	
		@Override
		public int getBitCount()
		{
			return this.bitCount;
		}
	}

	public BitValue.BitSpec getSpec()
	{
		return this.spec;
	}

	private FixedSpec spec;

	/**
	 * 64-bit constructor
	 *
	 * @param bits
	 */
	protected FixedBitNumber(final long bits)
	{
		// The no-arg super constructor has already run, so the spec is assigned before setBits
		// reads it.
		this.spec = new FixedSpec(64);
		this.setBits(bits);
	}

	/**
	 * 32-bit constructor
	 *
	 * @param bits
	 */
	protected FixedBitNumber(final int bits)
	{
		this.spec = new FixedSpec(32);
		this.setBits(bits);
	}
	/**
	 * 16-bit constructor
	 *
	 * @param bits
	 */
	protected FixedBitNumber(final short bits)
	{
		// The short is sign-extended, so a negative value has bits above 16 set, which setBits
		// logs.
		this.spec = new FixedSpec(16);
		this.setBits(bits);
	}
	/**
	 * 8-bit constructor
	 *
	 * @param bits
	 */
	protected FixedBitNumber(final byte bits)
	{
		this.spec = new FixedSpec(8);
		this.setBits(bits);
	}
	/**
	 * @param bits the bits
	 * @param bitCount the bit width
	 */
	public FixedBitNumber(final long bits, final int bitCount)
	{
		this.spec = new FixedSpec(bitCount);
		this.setBits(bits);
	}

	/**
	 * Copy constructor
	 *
	 * @param other copied
	 */
	public FixedBitNumber(final FixedBitNumber other)
	{
		// The copy gets its own spec with the same width.
		int bitCount = other.getSpec().getBitCount();
		this.spec = new FixedSpec(bitCount);
		this.setBits(other.getBits());
	}

	/**
	 * Array concatenation constructor
	 *
	 * @param sequence
	 */
	public FixedBitNumber(final BitNumber[] sequence)
	{
		// concat already builds a FixedBitNumber; this copies its width and bits.
		this(FixedBitNumber.concat(sequence));
	}

	/**
	 * Concatenates the bits of the given numbers, first element highest.
	 *
	 * @param sequence the numbers to concatenate
	 * @return the concatenated number
	 */
	public static FixedBitNumber concat(final BitNumber[] sequence)
	{
		int bitCount = 0;
		long bits = 0;
		for (int i = 0; i < sequence.length; ++i)
		{
			BitNumber current = sequence[i];
			int currentBits = current.getSpec().getBitCount();
			// concat current bits
			bitCount += currentBits;
			// Shifting before the OR puts earlier elements in the higher bits. 8-bit 0x12 then
			// 8-bit 0x34 give 0x1234 with width 16. Each element's bits are masked to its width
			// before the OR, so sign-extended bits do not reach into the earlier ones.
			bits = currentBits >= 64 ? 0 : bits << currentBits;
			bits |= currentBits >= 64 ? current.getBits() : current.getBits() & ((1L << currentBits) - 1);
		}
		FixedBitNumber concatenated = new FixedBitNumber(bits, bitCount);
		return concatenated;
	}
	
}
