package qnext.external.services.lib.io.serial;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes itself as bytes and reads itself back from them.
 */
public interface ByteSerializable {

	void toByteStream(DataOutputStream output) throws IOException;

	void fromByteStream(DataReader input) throws IOException;
}
