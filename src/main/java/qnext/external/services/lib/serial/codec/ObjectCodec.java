package qnext.external.services.lib.serial.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns serializable objects into bytes for the peer channels, and the bytes back into objects.
 */
public class ObjectCodec {

	/** The bytes of the object; a part that is not serializable is an IllegalArgumentException. */
	public static byte[] encode(Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot encode " + object, e);
		}
	}

	/** The object that encode turned into these bytes. */
	public static Object decode(byte[] data) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot decode " + data.length + " bytes", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Cannot decode " + data.length + " bytes", e);
		}
	}
}
