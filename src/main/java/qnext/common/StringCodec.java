package qnext.common;

import java.nio.charset.StandardCharsets;

/**
 * The text encoding of passwords and fields in central-server requests and replies: the UTF-8
 * bytes as lower-case hex digits, so an encoded value holds none of the separators the protocol
 * uses ('&', '=', '|', ';', ',', ':', '_').
 */
public class StringCodec
{
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String encode(String text)
	{
		return encodeBytes(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String encodeBytes(byte[] data)
	{
		char[] text = new char[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			text[2 * i] = DIGITS[(data[i] >> 4) & 0xf];
			text[2 * i + 1] = DIGITS[data[i] & 0xf];
		}
		return new String(text);
	}

	/** The text of an encoded value; throws IllegalArgumentException where it is no hex. */
	public static String decode(String encoded)
	{
		if (encoded.length() % 2 != 0)
			throw new IllegalArgumentException("odd length");
		byte[] data = new byte[encoded.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			int high = Character.digit(encoded.charAt(2 * i), 16);
			int low = Character.digit(encoded.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
				throw new IllegalArgumentException("not hex: " + encoded);
			data[i] = (byte)((high << 4) | low);
		}
		return new String(data, StandardCharsets.UTF_8);
	}
}
