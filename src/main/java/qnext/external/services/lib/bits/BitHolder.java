package qnext.external.services.lib.bits;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.io.serial.DataReader;

/**
 * A {@link BitValue} that holds its bits and writes them to, and reads them from, a data stream and
 * a string.
 */
public interface BitHolder extends BitValue
{
	void readFrom(DataReader in) throws IOException;

	void writeTo(DataOutputStream stream) throws IOException;

	void setFromString(String text);
}
