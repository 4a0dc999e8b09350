package qnext.external.services.lib.util.core.bits;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.bits.BitNumber;

/**
 * Base class of the fixed-width ids (Duid, Tuid and Tuid's parts): a {@link BitNumber} whose width
 * its subclass gives as a {@link BitStructure.BitSpec} (the BitValue.BitSpec it inherits).
 */
public abstract class BitStructure extends BitNumber
{
	protected BitStructure()
	{
	}

	protected BitStructure(final long bits)
	{
		super(bits);
	}

	protected BitStructure(final BitNumber other)
	{
		super(other);
	}

	/**
	 * Writes the bits in the width of the spec, as writeTo does.
	 */
	public void toByteStream(final DataOutputStream out) throws IOException
	{
		this.writeTo(out);
	}
}
