/*
 * Round-trips data through Toolbox: a password encrypted with a 24-byte key and carried as hex, a
 * file encrypted with a numeric mask, and a serialized object compressed and decompressed. A last
 * test checks that LockObject can be taken twice by one thread and keeps another thread out until
 * both holds are released.
 */
package com.zalrelix.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolboxTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The key as Account.getEncryptionKey builds it: the text doubled up to 24 bytes. */
	private static byte[] accountKey(String text) throws Exception
	{
		// Doubles the text until it has at least 24 characters, then keeps the first 24 bytes:
		// "abc" grows to 6, 12 and 24 characters; the key used below already has 24 characters and
		// is used whole.
		while (text.length() < 24)
			text += text;
		return Arrays.copyOf(text.getBytes("UTF-8"), 24);
	}

	@Test
	public void storedPasswordComesBackWithTheSameKey() throws Exception
	{
		// Account.encryptPassword, written to the account file as hex ...
		String stored = BitStream.encodeHexString(Toolbox.encryptData("s3cret pass".getBytes(), accountKey("192.168.1.0:42:en_US:joe")));
		// The hex of the ciphertext must not contain the hex of the plain word.
		assertFalse(stored.contains(BitStream.encodeHexString("s3cret".getBytes())));
		// ... and read back by Account.decryptPassword.
		byte[] plain = Toolbox.decryptData(BitStream.decodeHexString(stored), accountKey("192.168.1.0:42:en_US:joe"));
		assertEquals("s3cret pass", new String(plain));
	}

	@Test
	public void encryptedFileReadsBackOnlyWithItsMask() throws Exception
	{
		// InstantMessageWindow.saveHistory: plain ".tmp" file encrypted into the log with mask 192.
		String plain = folder.newFile("log.tmp").getPath();
		String log = new File(folder.getRoot(), "log.dat").getPath();
		byte[] data = Toolbox.objectToBytes("history");
		FileTools.writeFile(plain, data);
		// encryptFile returns true on success.
		assertEquals(true, Toolbox.encryptFile(plain, log, 192));
		assertFalse(Arrays.equals(data, FileTools.readFile(log)));
		assertEquals("history", Toolbox.bytesToObject(Toolbox.decryptFile(log, 192)));
		// A different mask, 0xC1 = 193 instead of 192, does not give back the plain bytes.
		assertFalse(Arrays.equals(data, Toolbox.decryptFile(log, 0xC1)));
	}

	@Test
	public void compressedMessageComesBack()
	{
		// InternalMessageHandler: objectToBytes, compressData; decompressData on the other side.
		byte[] message = Toolbox.objectToBytes("hello hello hello hello hello hello");
		assertArrayEquals(message, Toolbox.decompressData(Toolbox.compressData(message)));
		// Data that was never compressed gives null instead of an exception.
		assertEquals(null, Toolbox.decompressData(message));
	}

	@Test(timeout = 5000)
	public void lockIsReentrantAndExcludesOtherThreads() throws Exception
	{
		final LockObject lock = new LockObject();
		final boolean[] entered = new boolean[1];
		lock.waitForLock();
		// The second take by the same thread returns at once; the lock is now held twice.
		lock.waitForLock();
		Thread other = new Thread()
		{
			public void run()
			{
				lock.waitForLock();
				entered[0] = true;
				lock.releaseLock();
			}
		};
		other.start();
		// One release leaves the lock still held once, so the other thread stays blocked.
		lock.releaseLock();
		// After 200 ms the other thread must still be waiting.
		other.join(200);
		assertFalse(entered[0]);
		// The second release frees the lock, and the other thread enters within the next 2 s.
		lock.releaseLock();
		other.join(2000);
		assertEquals(true, entered[0]);
	}
}
