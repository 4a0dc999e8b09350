package qnext.external.services.lib.audio.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

/**
 * Reads what the jukebox needs to know of an audio file: its properties (through the installed
 * sound providers, MP3 and Ogg Vorbis among them) and a seek table that cuts it into chunks of
 * about a second, each starting on a frame boundary for MP3. The first chunk starts at the file's
 * start, so it carries the headers a decoder needs.
 */
public final class AudioFileReader
{
	/** Playing time of a chunk of the seek table, in milliseconds. */
	private static final long CHUNK_MILLIS = 1000;

	private AudioFileReader()
	{
	}

	public static Map readAudioInfo(File file) throws IOException, UnsupportedAudioFileException
	{
		AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
		Map properties = format.properties();
		long duration = durationOf(format);
		long length = audioLength(format, file);
		Map info = new HashMap();
		info.put(AudioProperty.DURATION, Long.valueOf(duration));
		info.put(AudioProperty.FILE_LENGTH, Long.valueOf(file.length()));
		info.put(AudioProperty.LENGTH, Long.valueOf(length));
		info.put(AudioProperty.SAMPLE_RATE, Long.valueOf((long) format.getFormat().getSampleRate()));
		long nominal = number(properties, "mp3.bitrate.nominal.bps",
			number(properties, "ogg.bitrate.nominal.bps",
				number(properties, "bitrate", 0 < duration ? length * 8000 / duration : 0)));
		info.put(AudioProperty.NOMINAL_BITRATE, Long.valueOf(nominal));
		info.put(AudioProperty.MIN_BITRATE, Long.valueOf(number(properties, "ogg.bitrate.min.bps", nominal)));
		info.put(AudioProperty.MAX_BITRATE, Long.valueOf(number(properties, "ogg.bitrate.max.bps", nominal)));
		return info;
	}

	/**
	 * @return the playing time in milliseconds, or -1 when the file does not tell it
	 */
	public static long readDuration(File file) throws IOException, UnsupportedAudioFileException
	{
		return durationOf(AudioSystem.getAudioFileFormat(file));
	}

	/**
	 * @return chunk start times (milliseconds) mapped to the byte offsets where they start
	 */
	public static Map readSeekInfo(File file) throws IOException, UnsupportedAudioFileException
	{
		AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
		Map offsets = new HashMap();
		offsets.put(Long.valueOf(0), Long.valueOf(0));
		if (format.getType().toString().equalsIgnoreCase("MP3"))
		{
			readFrames(file, offsets);
			return offsets;
		}
		long duration = durationOf(format);
		long length = audioLength(format, file);
		long start = file.length() - length;
		for (long time = CHUNK_MILLIS; time < duration; time += CHUNK_MILLIS)
		{
			long offset = start + length * time / duration;
			int frameSize = format.getFormat().getFrameSize();
			if (0 < frameSize)
			{
				offset -= (offset - start) % frameSize;
			}
			offsets.put(Long.valueOf(time), Long.valueOf(offset));
		}
		return offsets;
	}

	/** Adds a chunk start at the first frame of each second of an MP3 file. */
	private static void readFrames(File file, Map offsets) throws IOException
	{
		Bitstream frames = new Bitstream(new BufferedInputStream(new FileInputStream(file)));
		try
		{
			Header header = frames.readFrame();
			long offset = frames.header_pos();
			double time = 0;
			long next = CHUNK_MILLIS;
			while (null != header)
			{
				if (next <= time)
				{
					offsets.put(Long.valueOf((long) time), Long.valueOf(offset));
					next += CHUNK_MILLIS;
				}
				offset += header.calculate_framesize() + 4;
				time += header.ms_per_frame();
				frames.closeFrame();
				header = frames.readFrame();
			}
		}
		catch (BitstreamException e)
		{
			throw new IOException(e);
		}
		finally
		{
			try
			{
				frames.close();
			}
			catch (BitstreamException e)
			{
				throw new IOException(e);
			}
		}
	}

	private static long durationOf(AudioFileFormat format)
	{
		Object micros = format.properties().get("duration");
		if (micros instanceof Number)
		{
			return ((Number) micros).longValue() / 1000;
		}
		AudioFormat audio = format.getFormat();
		if (AudioSystem.NOT_SPECIFIED != format.getFrameLength() && 0 < audio.getFrameRate())
		{
			return (long) (format.getFrameLength() * 1000L / audio.getFrameRate());
		}
		return -1;
	}

	private static long audioLength(AudioFileFormat format, File file)
	{
		Map properties = format.properties();
		long length = number(properties, "mp3.length.bytes", number(properties, "ogg.length.bytes", -1));
		if (0 < length)
		{
			return length;
		}
		if (AudioSystem.NOT_SPECIFIED != format.getFrameLength() && 0 < format.getFormat().getFrameSize())
		{
			return (long) format.getFrameLength() * format.getFormat().getFrameSize();
		}
		return file.length();
	}

	private static long number(Map properties, String name, long fallback)
	{
		Object value = properties.get(name);
		return value instanceof Number ? ((Number) value).longValue() : fallback;
	}
}
