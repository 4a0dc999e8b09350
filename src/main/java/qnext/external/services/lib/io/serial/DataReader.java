package qnext.external.services.lib.io.serial;

import java.io.DataInputStream;
import java.io.InputStream;

import qnext.external.services.lib.serial.io.ByteInput;

/**
 * Reads the primitive values that a DataOutputStream wrote, from any input stream.
 */
public class DataReader extends DataInputStream implements ByteInput {

	public DataReader(InputStream in) {
		super(in);
	}

	/** Remembers the position; works over streams that support marks, such as ByteArrayReader. */
	public void mark() {
		mark(Integer.MAX_VALUE);
	}
}
