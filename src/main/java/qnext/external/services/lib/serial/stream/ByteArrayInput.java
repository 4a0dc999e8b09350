package qnext.external.services.lib.serial.stream;

import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.stream.ByteArrayReader;

/**
 * Reads primitive values from a byte array.
 */
public class ByteArrayInput extends DataReader {

	public ByteArrayInput(byte[] data) {
		super(new ByteArrayReader(data));
	}
}
