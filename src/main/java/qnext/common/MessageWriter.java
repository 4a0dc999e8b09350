package qnext.common;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import qnext.protocol.MessageReader;

/**
 * Builds one binary message of the central-server protocol: MessageReader.MAGIC, the opcode as a
 * short and the body length as an int, then the body that the write calls append (big-endian
 * numbers; a string is an int byte count, -1 for null, then its UTF-8 bytes). finish fills in
 * the body length; toBytes gives the finished message.
 */
public class MessageWriter
{
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private byte[] message = null;

	public MessageWriter(short opcode)
	{
		bytes.write(MessageReader.MAGIC, 0, MessageReader.MAGIC.length);
		writeShort(opcode);
		writeInt(0);
	}

	public void writeByte(byte value)
	{
		bytes.write(value);
	}

	public void writeShort(short value)
	{
		bytes.write(value >> 8);
		bytes.write(value);
	}

	public void writeInt(int value)
	{
		bytes.write(value >> 24);
		bytes.write(value >> 16);
		bytes.write(value >> 8);
		bytes.write(value);
	}

	public void writeString(String value)
	{
		if (value == null)
		{
			writeInt(-1);
			return;
		}
		byte[] text = value.getBytes(StandardCharsets.UTF_8);
		writeInt(text.length);
		bytes.write(text, 0, text.length);
	}

	/** Ends the message: fills the body length into the header. */
	public void finish()
	{
		message = bytes.toByteArray();
		int bodyLength = message.length - MessageReader.MAGIC.length - 6;
		int at = MessageReader.MAGIC.length + 2;
		for (int i = 0; i < 4; i++)
			message[at + i] = (byte)(bodyLength >> (24 - 8 * i));
	}

	public byte[] toBytes()
	{
		if (message == null)
			finish();
		return message;
	}
}
