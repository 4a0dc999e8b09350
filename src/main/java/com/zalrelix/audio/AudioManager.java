package com.zalrelix.audio;

/**
 * The sound side of a skin: the player of its sound effects, stopped by close.
 */
public class AudioManager
{
	public final AudioFileManager audioFiles = SoundEffects.player;

	public void close()
	{
		audioFiles.close();
	}
}
