package com.zalrelix.utility;

/**
 * Conversions between bytes, hex text, numbers and serialized objects.
 */
public final class BitStream
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private BitStream()
	{
	}

	/** Two upper-case hex digits per byte. */
	public static String encodeHexString(byte[] data)
	{
		char[] text = new char[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			text[i * 2] = HEX[(data[i] >> 4) & 0xF];
			text[i * 2 + 1] = HEX[data[i] & 0xF];
		}
		return new String(text);
	}

	/** The bytes of hex text made by encodeHexString (either case); odd or bad text throws. */
	public static byte[] decodeHexString(String text)
	{
		if (text.length() % 2 != 0)
			throw new NumberFormatException("Odd hex length: " + text.length());
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			int high = Character.digit(text.charAt(i * 2), 16);
			int low = Character.digit(text.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0)
				throw new NumberFormatException("Not hex: " + text.substring(i * 2, i * 2 + 2));
			data[i] = (byte) ((high << 4) | low);
		}
		return data;
	}

	/** The eight bytes of a long, most significant first. */
	public static byte[] longToBytes(long value)
	{
		byte[] data = new byte[8];
		for (int i = 7; i >= 0; i--)
		{
			data[i] = (byte) value;
			value >>>= 8;
		}
		return data;
	}

	public static Object bytesToObject(byte[] data)
	{
		return Toolbox.bytesToObject(data);
	}

	/** The serialized form of an object as hex text, or null when it can't be serialized. */
	public static String objectToHexString(Object object)
	{
		byte[] data = Toolbox.objectToBytes(object);
		return data == null ? null : encodeHexString(data);
	}

	public static Object hexStringToObject(String text)
	{
		return bytesToObject(decodeHexString(text));
	}
}
