package qnext.external.services.lib.audio.file;

/**
 * The names of the properties of an audio file that its audio info holds; every value is a
 * whole number.
 */
public final class AudioProperty
{
	/** Playing time, in milliseconds. */
	public static final String DURATION = "duration";
	/** Size of the whole file, in bytes. */
	public static final String FILE_LENGTH = "file.length";
	/** Size of the audio data, the file less its headers and tags, in bytes. */
	public static final String LENGTH = "length";
	/** Samples a second. */
	public static final String SAMPLE_RATE = "sample.rate";
	/** Bits a second the stream was encoded at; the lowest and highest where it varies. */
	public static final String NOMINAL_BITRATE = "bitrate.nominal";
	public static final String MIN_BITRATE = "bitrate.min";
	public static final String MAX_BITRATE = "bitrate.max";

	private AudioProperty()
	{
	}
}
