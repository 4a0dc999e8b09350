package qnext.external.services.lib.data.stream;

import java.io.InputStream;

import qnext.external.services.lib.io.serial.DataReader;

/**
 * The stream that a node container reads its fields from.
 */
public class ByteInputStream extends DataReader {

	public ByteInputStream(InputStream in) {
		super(in);
	}
}
