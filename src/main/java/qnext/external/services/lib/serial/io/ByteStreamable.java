package qnext.external.services.lib.serial.io;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes itself as bytes; it is read back through its own fromByteStream.
 */
public interface ByteStreamable {

	void toByteStream(DataOutputStream output) throws IOException;
}
