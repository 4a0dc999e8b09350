package qnext.external.services.lib.audio;

/**
 * A request the audio player cannot carry out in its present state, such as a volume change
 * before its line is open.
 */
public class AudioException extends RuntimeException
{
	public AudioException(String message)
	{
		super(message);
	}
}
