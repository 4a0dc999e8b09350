package qnext.external.services.lib.serial.io;

import java.io.DataInput;
import java.io.IOException;

/**
 * A source of the primitive values that the data tree's objects were written with.
 */
public interface ByteInput extends DataInput {

	/** Remembers the position that reset() returns to. */
	void mark();

	void reset() throws IOException;

	int available() throws IOException;
}
