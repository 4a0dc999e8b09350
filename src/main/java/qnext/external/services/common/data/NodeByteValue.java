package qnext.external.services.common.data;

import java.io.IOException;

import qnext.external.services.lib.bits.BitNumber;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.serial.io.ByteInput;
import qnext.external.services.lib.util.core.bits.BitStructure;

/**
 * The version of a node: a 31-bit number, written as an int. Immutable: a newer version is a new
 * object.
 */
public class NodeByteValue extends BitStructure
{
	private static final BitNumber.ByteSpec versionKind = new BitNumber.ByteSpec(31);
	private static final String immutableMessage = "NodeByteValue class is Immutable by design.";
	private static final NodeByteValue DEFAULT = new NodeByteValue(0);

	public NodeByteValue(long value)
	{
		super(value);
	}

	public final BitStructure.BitSpec getSpec()
	{
		return versionKind;
	}

	/** The version of a node that has never changed. */
	public static NodeByteValue getDefault()
	{
		return DEFAULT;
	}

	/** This version plus step. */
	public NodeByteValue increment(int step)
	{
		return new NodeByteValue(longValue() + step);
	}

	@Override
	public void readFrom(DataReader in) throws IOException
	{
		throw new IllegalStateException(immutableMessage);
	}

	@Override
	public void setFromString(String value)
	{
		throw new IllegalStateException(immutableMessage);
	}

	public static NodeByteValue fromString(String value)
	{
		return new NodeByteValue(Integer.parseInt(value));
	}

	public static NodeByteValue read(ByteInput in) throws IOException
	{
		return new NodeByteValue(in.readInt());
	}
}
