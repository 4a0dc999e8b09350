package qnext.external.services.lib.audio;

/**
 * A state of the audio player that its listeners are told of and the player panel shows.
 */
public final class AudioStatus
{
	public static final AudioStatus COMPLETED = new AudioStatus("completed");
	public static final AudioStatus UNSUPPORTED = new AudioStatus("unsupported");
	public static final AudioStatus NO_LINE = new AudioStatus("no line");
	public static final AudioStatus NO_RESPONSE = new AudioStatus("no response");
	public static final AudioStatus PLAYBACK_ERROR = new AudioStatus("playback error");
	public static final AudioStatus SERVER_CONFIG = new AudioStatus("server config");
	/** The stream is in a format that no installed decoder reads. */
	public static final AudioStatus UNSUPPORTED_FORMAT = UNSUPPORTED;
	/** No audio line could be opened for the stream's format. */
	public static final AudioStatus LINE_UNAVAILABLE = NO_LINE;
	/** The song could not be had from the server. */
	public static final AudioStatus UNAVAILABLE = NO_RESPONSE;

	private final String name;

	private AudioStatus(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
