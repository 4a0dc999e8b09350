package com.zalrelix.audio;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's sounds by key: each key holds a file path (String) or the content of a sound
 * file (byte[]), and play sounds it. Keys with no sound play nothing.
 */
public final class SoundEffects
{
	private static final Map sounds = new HashMap();

	static final AudioFileManager player = new AudioFileManager();

	private SoundEffects()
	{
	}

	/** Returns false when the key holds no sound. */
	public static boolean play(String key)
	{
		Object sound = get(key);
		if (sound != null)
			player.play(sound);
		return sound != null;
	}

	public static synchronized Object get(String key)
	{
		return sounds.get(key);
	}

	public static synchronized void put(String key, Object sound)
	{
		sounds.put(key, sound);
	}

	public static synchronized void remove(String key)
	{
		sounds.remove(key);
	}
}
