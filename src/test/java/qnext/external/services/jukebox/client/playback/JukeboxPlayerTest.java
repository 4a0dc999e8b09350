/*
 * Drives JukeboxPlayer through whole playbacks against the Java Sound mixer that NullSoundDevice
 * registers for the current thread, and records what the player reports through an AudioListener.
 * Tests that play sound must follow a fixed order: install the provider, build the player, give it
 * a stream, then send a started state. tearDown closes the player and puts back the thread's class
 * loader. The assertions read getStatus as 0 while playing, 1 while paused, 2 once the song has
 * ended and -1 after an unsupported stream.
 */
package qnext.external.services.jukebox.client.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import qnext.external.services.jukebox.client.data.PlaybackState;
import qnext.external.services.lib.audio.AudioHeader;
import qnext.external.services.lib.audio.AudioListener;
import qnext.external.services.lib.audio.AudioStatus;

/**
 * The jukebox's player: a song streamed in chunks is decoded and played to its end while its
 * listener hears the time played; a stream no decoder reads and a machine without a sound line
 * are reported; the buffer's levels pause and resume the playing unless the user paused it.
 */
public class JukeboxPlayerTest
{
	/**
	 * Sample rate of the generated songs, also used to turn a length in seconds into frames.
	 */
	private static final float RATE = 22050f;

	private ClassLoader loader;
	private JukeboxPlayer player;

	/** A WAV song of the given length: a 440 Hz tone, 16-bit mono. */
	private static byte[] song(double seconds) throws IOException
	{
		// The cast truncates: 0.5 s at 22050 Hz gives 11025 frames, and each frame takes two bytes
		// because the format is 16-bit mono.
		int frames = (int) (RATE * seconds);
		byte[] pcm = new byte[frames * 2];
		for (int i = 0; i < frames; i++)
		{
			// An amplitude of 8000 stays well inside the signed 16-bit range, so the cast to short
			// never wraps.
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE));
			// The low byte is written first, to match the little-endian format built below
			// (bigEndian false).
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The frame count passed to AudioInputStream sets the data length written into the WAV
		// header.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames),
			AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	/**
	 * Collects statuses from onFrame and sample times from onData. Both adders are synchronized,
	 * so a test can lock the recorder while it reads lists that the player's threads fill.
	 */
	private static class Recorder implements AudioListener
	{
		final List<AudioStatus> states = new ArrayList<AudioStatus>();
		final List<Long> times = new ArrayList<Long>();

		public synchronized void onData(int tag, long sampleTime, byte[] data, Map metaData)
		{
			times.add(sampleTime);
		}

		public void onEvent(Object eventTag, Map metaData)
		{
		}

		public synchronized void onFrame(AudioStatus status)
		{
			states.add(status);
		}

		public void onHeader(AudioHeader header)
		{
		}
	}

	/**
	 * Setup for tests that play a whole stream given at once: installs the mixer provider, keeps
	 * the old loader for tearDown, polls every 10 ms and starts playback.
	 */
	private Recorder start(byte[] data) throws IOException
	{
		loader = NullSoundDevice.install();
		player = new JukeboxPlayer();
		player.setInterval(10L);
		Recorder recorder = new Recorder();
		player.addListener(recorder);
		player.setInputStream(new ByteArrayInputStream(data));
		player.onPlaybackStateChanged(PlaybackState.started);
		return recorder;
	}

	/**
	 * Runs even after a failed assertion, so the player's threads stop and later tests do not
	 * inherit this test's context class loader.
	 */
	@After
	public void tearDown()
	{
		if (null != player)
		{
			player.close();
		}
		if (null != loader)
		{
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	@Test
	public void streamsASongAsItsChunksArrive() throws Exception
	{
		final byte[] data = song(0.5);
		loader = NullSoundDevice.install();
		player = new JukeboxPlayer();
		player.setInterval(10L);
		Recorder recorder = new Recorder();
		player.addListener(recorder);
		// The stream starts empty and is filled by the thread below, so playback starts before the
		// whole song has arrived; buffer events go to the player's own listener.
		final BufferedNetworkInputStream stream = new BufferedNetworkInputStream(0, player.getListener());
		player.setInputStream(stream);
		Thread network = new Thread()
		{
			@Override
			public void run()
			{
				// Sends 4000-byte chunks every 20 ms; the last chunk is shorter when the length is
				// not a multiple of 4000.
				for (int i = 0; i < data.length; i += 4000)
				{
					stream.updateData(Arrays.copyOfRange(data, i, Math.min(data.length, i + 4000)));
					try
					{
						Thread.sleep(20);
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				// Only after this call can the stream report its end, which the test waits for as
				// status 2.
				stream.setEndOfStream(true);
			}
		};
		network.start();
		player.onPlaybackStateChanged(PlaybackState.started);

		// Waits at most 10 s for status 2, so a stuck playback makes the assertion below fail
		// instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (2 != player.getStatus() && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		assertEquals(2, player.getStatus());
		// The line counts every frame written and resets the count when it is opened with a
		// format, so the whole song must reach it: 0.5 s at 22050 Hz is 11025 frames.
		assertEquals((long) (RATE * 0.5), NullSoundDevice.MIXER.line.frames);
		synchronized (recorder)
		{
			long last = recorder.times.get(recorder.times.size() - 1);
			// The last time reported must lie between 400 and 500, which brackets the end of the
			// 0.5 s song.
			assertTrue("time played " + last, 400 <= last && last <= 500);
		}
	}

	@Test
	public void keepsAChunkThatArrivesWhileADecoderLooksAhead() throws Exception
	{
		// No listener is given, so the stream is tested on its own, without a player.
		BufferedNetworkInputStream stream = new BufferedNetworkInputStream(0, null);
		stream.updateData(new byte[4000]);
		// Reset must return to the mark and still count the chunk added after it: 4000 + 4000
		// bytes leaves 8000 available.
		stream.mark(8000);
		assertEquals(100, stream.read(new byte[100]));
		stream.updateData(new byte[4000]);
		stream.reset();
		assertEquals(8000, stream.available());
	}

	@Test
	public void reportsAStreamThatNoDecoderReads() throws Exception
	{
		// 4096 zero bytes carry no audio file header, so no decoder takes the stream.
		Recorder recorder = start(new byte[4096]);

		assertEquals(1, recorder.states.size());
		assertTrue(AudioStatus.UNSUPPORTED == recorder.states.get(0));
		// -1 is the status the player is left in after the UNSUPPORTED report.
		assertEquals(-1, player.getStatus());
	}

	@Test
	public void reportsAMachineWithoutASoundLine() throws Exception
	{
		// Runs only where Java Sound finds no source line. NullSoundDevice is not installed here,
		// so the player sees only the machine's own lines.
		Assume.assumeFalse(AudioSystem.isLineSupported(new Line.Info(SourceDataLine.class)));
		player = new JukeboxPlayer();
		Recorder recorder = new Recorder();
		player.addListener(recorder);
		player.setInputStream(new ByteArrayInputStream(song(0.1)));
		player.onPlaybackStateChanged(PlaybackState.started);

		assertEquals(1, recorder.states.size());
		assertTrue(AudioStatus.NO_LINE == recorder.states.get(0));
	}

	@Test
	public void bufferLevelsPauseAndResumeUnlessTheUserPaused() throws Exception
	{
		// A 3 s song keeps playback going through all the buffer calls below.
		start(song(3));
		PlaybackListener buffer = player.getListener();
		assertEquals(0, player.getStatus());

		// A level above zero leaves playback running. Level 0 pauses it (status 1), and a ready
		// buffer resumes it (status 0).
		buffer.onBufferLevel(10);
		assertEquals(0, player.getStatus());
		buffer.onBufferLevel(0);
		assertEquals(1, player.getStatus());
		buffer.onBufferReady(50);
		assertEquals(0, player.getStatus());

		// After a user pause, a ready buffer must not resume playback; only a new started state
		// does.
		player.onPlaybackStateChanged(PlaybackState.paused);
		assertEquals(1, player.getStatus());
		buffer.onBufferReady(100);
		assertEquals(1, player.getStatus());
		player.onPlaybackStateChanged(PlaybackState.started);
		assertEquals(0, player.getStatus());
	}
}
