package qnext.protocol;

/**
 * Reads one binary message of the central-server protocol, as qnext.common.MessageWriter builds
 * it: the header (MAGIC, the opcode as a short, the body length as an int), then the body. All
 * numbers are big-endian. A string is an int byte count, -1 for null, then its UTF-8 bytes.
 * A new reader starts at the body, so readOpcode and skipHeader may be called or left out.
 * Reading past the end throws.
 */
public class MessageReader
{
	public static final byte[] MAGIC = { 'Q', 'N', 'C', 'S' };

	static final int HEADER_LENGTH = MAGIC.length + 2 + 4;

	private final byte[] data;
	private int position;

	public MessageReader(byte[] data)
	{
		this.data = data;
		this.position = HEADER_LENGTH;
	}

	public int readOpcode()
	{
		return (short)(((data[MAGIC.length] & 0xff) << 8) | (data[MAGIC.length + 1] & 0xff));
	}

	public void skipHeader()
	{
		position = HEADER_LENGTH;
	}

	public byte readByte()
	{
		return data[position++];
	}

	public short readCount()
	{
		return (short)(((readByte() & 0xff) << 8) | (readByte() & 0xff));
	}

	public int readInt()
	{
		return ((readByte() & 0xff) << 24) | ((readByte() & 0xff) << 16) | ((readByte() & 0xff) << 8) | (readByte() & 0xff);
	}

	public int[] readIntArray(int count)
	{
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
			values[i] = readInt();
		return values;
	}

	public byte[] readBytes(int count)
	{
		if (count < 0 || position + count > data.length)
			throw new IndexOutOfBoundsException("message too short");
		byte[] bytes = new byte[count];
		System.arraycopy(data, position, bytes, 0, count);
		position += count;
		return bytes;
	}

	/** A string, or null where null was written. */
	public String readString()
	{
		int length = readInt();
		if (length < 0)
			return null;
		return new String(readBytes(length), java.nio.charset.StandardCharsets.UTF_8);
	}

	/** A string, with "" where null was written. */
	public String readText()
	{
		String text = readString();
		return (text == null) ? "" : text;
	}
}
