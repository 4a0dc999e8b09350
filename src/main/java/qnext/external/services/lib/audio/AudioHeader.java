package qnext.external.services.lib.audio;

import java.util.Map;

/**
 * The header of an opened audio stream: the properties its decoder gave (format, length, tags).
 */
public class AudioHeader
{
	private final Map properties;

	public AudioHeader(Map properties)
	{
		this.properties = properties;
	}
}
