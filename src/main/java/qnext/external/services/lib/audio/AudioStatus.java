package qnext.external.services.lib.audio;

/**
 * A state of the audio player that its listeners are told of and the player panel shows.
 */
public final class AudioStatus
{
	/** The end of the song: code 8, the player library's end-of-media event. */
	public static final AudioStatus COMPLETED = new AudioStatus("completed", 8);
	public static final AudioStatus UNSUPPORTED = new AudioStatus("unsupported", -2);
	public static final AudioStatus NO_LINE = new AudioStatus("no line", -3);
	public static final AudioStatus NO_RESPONSE = new AudioStatus("no response", -4);
	public static final AudioStatus PLAYBACK_ERROR = new AudioStatus("playback error", -5);
	public static final AudioStatus SERVER_CONFIG = new AudioStatus("server config", -6);
	/** The stream is in a format that no installed decoder reads. */
	public static final AudioStatus UNSUPPORTED_FORMAT = UNSUPPORTED;
	/** No audio line could be opened for the stream's format. */
	public static final AudioStatus LINE_UNAVAILABLE = NO_LINE;
	/** The song could not be had from the server. */
	public static final AudioStatus UNAVAILABLE = NO_RESPONSE;

	private final String name;
	private final int code;

	private AudioStatus(String name, int code)
	{
		this.name = name;
		this.code = code;
	}

	/** The event code: 8 at the end of the song, below -1 for an error. */
	public int getCode()
	{
		return code;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
