package qnext.external.services.lib.io.stream;

import java.io.ByteArrayInputStream;

/**
 * An input stream over a byte array.
 */
public class ByteArrayReader extends ByteArrayInputStream {

	public ByteArrayReader(byte[] data) {
		super(data);
	}
}
