/*
 * Writes a silent 2.5 s WAV file, 16-bit mono at 22050 Hz, and checks what AudioFileReader reads
 * from it: duration, sample rate, data length, and a seek table with one entry per second. The
 * header size is the file length minus the PCM bytes, and it is added to the expected offsets.
 */
package qnext.external.services.lib.audio.file;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the jukebox server reads of a song before it streams it: its properties and a seek table
 * of one chunk a second, the first holding the file's header.
 */
public class AudioFileReaderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cutsASongIntoChunksOfASecond() throws Exception
	{
		// 22050 * 5 / 2 = 55125 frames, which is 110250 PCM bytes and 2500 ms.
		int frames = 22050 * 5 / 2;
		AudioFormat format = new AudioFormat(22050f, 16, 1, true, false);
		File song = folder.newFile("song.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames),
			AudioFileFormat.Type.WAVE, song);
		long header = song.length() - frames * 2;

		KAudioInfo info = new KAudioInfo(AudioFileReader.readAudioInfo(song));
		assertEquals(2500, info.getProperty(AudioProperty.DURATION));
		assertEquals(22050, info.getProperty(AudioProperty.SAMPLE_RATE));
		assertEquals(frames * 2, info.getProperty(AudioProperty.LENGTH));

		Map offsets = AudioFileReader.readSeekInfo(song);
		KSeekInfo seek = new KSeekInfo(offsets);
		assertEquals(3, seek.getSize());
		assertEquals(0, seek.getOffsetByChunkNumber(0));
		// One second is 22050 two-byte frames, so chunk 1 starts 44100 bytes past the header and
		// chunk 2 starts 88200 bytes past it. Chunk 0 starts at 0 and so includes the header.
		assertEquals(header + 44100, seek.getOffsetByChunkNumber(1));
		assertEquals(2000, seek.getTimeByChunkNumber(2));
		assertEquals(header + 88200, seek.getOffsetByChunkNumber(2));
		// 1999 ms comes before chunk 2's start at 2000, so it maps to chunk 1.
		assertEquals(1, seek.getIndexByTime(1999));
	}
}
