package qnext.external.services.common.data;

/**
 * Makes new Duids. The top byte of the 63 bits holds the kind of the node, the bits below it a
 * serial number that starts from the clock, so Duids made in one run differ and those of later
 * runs follow them.
 */
public class DuidFactory
{
	private static final int KIND_SHIFT = 55;
	private static final long SERIAL_MASK = (1L << KIND_SHIFT) - 1;
	private static long serial = (System.currentTimeMillis() << 8) & SERIAL_MASK;

	public static Duid create()
	{
		return create((byte) 0);
	}

	public static synchronized Duid create(byte kind)
	{
		serial = (serial + 1) & SERIAL_MASK;
		return new Duid(((kind & 0xFFL) << KIND_SHIFT) | serial);
	}

	/** A new Duid of the root kind, for an item of the tree's root level; each call gives another. */
	public static Duid rootDuid()
	{
		return create();
	}
}
