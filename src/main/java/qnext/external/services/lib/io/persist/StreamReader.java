package qnext.external.services.lib.io.persist;

import java.io.InputStream;

import qnext.external.services.lib.io.serial.DataReader;

/**
 * The stream that a stored tree node reads its fields from.
 */
public class StreamReader extends DataReader {

	public StreamReader(InputStream in) {
		super(in);
	}
}
