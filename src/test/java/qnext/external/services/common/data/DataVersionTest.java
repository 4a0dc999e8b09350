/*
 * Checks that DataVersion.of gives one shared instance per number, that plus lands on the shared
 * instance for the sum, and that setFromString is refused. It then writes a DuidVersionPair to
 * bytes and reads it back.
 */
package qnext.external.services.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import qnext.external.services.lib.serial.stream.ByteArrayInput;

/**
 * The versions of the data tree's nodes: one shared, unchangeable instance per value, and a node's
 * Duid and version travel as 8 then 4 bytes.
 */
public class DataVersionTest
{
	@Test
	public void versionsAreSharedPerValueAndCannotChange() throws Exception
	{
		assertSame(DataVersion.of(3), DataVersion.of(3));
		// of(3).plus(2) must return the same object as of(5), not a new version equal to it.
		assertSame(DataVersion.of(5), DataVersion.of(3).plus(2));
		assertEquals(3, DataVersion.of(3).intValue());
		try
		{
			DataVersion.of(3).setFromString("4");
			fail();
		}
		catch (IllegalStateException expected)
		{
		}
		// The refused setFromString left the shared instance for 3 unchanged.
		assertEquals(3, DataVersion.of(3).intValue());
	}

	@Test
	public void aPairTravelsAsItsDuidThenItsVersion() throws Exception
	{
		DuidVersionPair pair = new DuidVersionPair(new Duid(77L), DataVersion.of(9));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		pair.toByteStream(new DataOutputStream(bytes));

		// 12 bytes is the 8-byte Duid followed by the 4-byte version.
		assertEquals(12, bytes.size());
		DuidVersionPair read = DuidVersionPair.newFromByteArray(new ByteArrayInput(bytes.toByteArray()));
		assertEquals(pair, read);
		// Reading resolves the version to the shared instance for 9.
		assertSame(DataVersion.of(9), read.getVersion());
	}
}
