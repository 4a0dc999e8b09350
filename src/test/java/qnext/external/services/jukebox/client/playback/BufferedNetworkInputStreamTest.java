package qnext.external.services.jukebox.client.playback;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The player's network buffer: a decoder that looks ahead (mark, read, reset) gets the same bytes
 * again, also when its lookahead read everything that had arrived, as it does for a short song.
 */
public class BufferedNetworkInputStreamTest
{
	@Test
	public void aLookaheadThatReadsAllThatArrivedCanGoBack() throws Exception
	{
		BufferedNetworkInputStream stream = new BufferedNetworkInputStream(64000, null);
		byte[] song = new byte[3000];
		for (int i = 0; i < song.length; i++)
			song[i] = (byte) i;
		stream.updateData(song);
		stream.setEndOfStream(true);

		stream.mark(song.length);
		assertArrayEquals(song, readAll(stream, song.length));
		stream.reset();
		assertArrayEquals(song, readAll(stream, song.length));
	}

	@Test
	public void aSkipDuringALookaheadGoesOnFromTheReadPosition() throws Exception
	{
		BufferedNetworkInputStream stream = new BufferedNetworkInputStream(64000, null);
		stream.updateData(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
		stream.mark(10);
		readAll(stream, 4);
		stream.skip(2);
		assertEquals(6, stream.read());
	}

	@Test
	public void aChunkLargerThanTheBufferKeepsTheUnreadBytes() throws Exception
	{
		BufferedNetworkInputStream stream = new BufferedNetworkInputStream(64000, null);
		byte[] song = new byte[3000];
		for (int i = 0; i < song.length; i++)
			song[i] = (byte) i;
		stream.updateData(song);
		stream.mark(song.length);
		readAll(stream, 1000);
		stream.updateData(new byte[stream.getBufferSize() + 1]);
		assertArrayEquals(Arrays.copyOfRange(song, 1000, 3000), readAll(stream, 2000));
	}

	/** Reads as a decoder does, a block at a time, until count bytes are read. */
	private static byte[] readAll(BufferedNetworkInputStream stream, int count) throws Exception
	{
		byte[] data = new byte[count];
		int done = 0;
		while (done < count)
			done += stream.read(data, done, count - done);
		assertEquals(count, done);
		return data;
	}
}
