/*
 * Writes two Duids to one byte stream, using writeTo for one and toByteStream for the other, and
 * reads both back in order with Duid.read. It also round-trips an id through its text form and
 * checks that setFromString is refused.
 */
package qnext.external.services.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.stream.ByteArrayReader;

public class DuidTest {

	@Test
	public void idsWrittenToAStreamAreReadBackInOrder() throws Exception {
		// This value uses the high bytes as well as the low ones, so a round trip exposes any byte
		// that is dropped or reordered.
		Duid first = new Duid(0x7ABCDEF012345678L);
		Duid second = new Duid(42);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		first.writeTo(out);
		second.toByteStream(out);
		out.flush();

		// 16 bytes is 8 per Duid, so both write methods must give the same width.
		assertEquals(16, bytes.size());
		DataReader in = new DataReader(new ByteArrayReader(bytes.toByteArray()));
		assertEquals(first, Duid.read(in));
		assertEquals(42L, Duid.read(in).longValue());
	}

	@Test
	public void idTextIsReadBack() {
		Duid id = new Duid(9876543210L);
		assertEquals(id, Duid.fromString(id.toString()));
	}

	@Test
	public void anIdCannotBeChangedAfterItIsMade() {
		try {
			new Duid(1).setFromString("2");
			fail("a Duid is immutable");
		} catch (IllegalStateException expected) {
			// as designed
		}
	}
}
