package com.zalrelix.audio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Plays sound files (a path, or the bytes of a file such as a WAV) on the sound device, each on
 * its own thread, and closes what still plays on close. Without a sound device nothing is heard.
 */
public class AudioFileManager
{
	private final List clips = new ArrayList();

	/** Starts playing source, a file path (String) or the content of a sound file (byte[]). */
	public void play(final Object source)
	{
		Thread thread = new Thread("Sound Effect")
		{
			public void run()
			{
				playNow(source);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private void playNow(Object source)
	{
		AudioInputStream in = null;
		try
		{
			in = source instanceof byte[]
				? AudioSystem.getAudioInputStream(new ByteArrayInputStream((byte[]) source))
				: AudioSystem.getAudioInputStream(new File(source.toString()));
			final Clip clip = AudioSystem.getClip();
			clip.addLineListener(new LineListener()
			{
				public void update(LineEvent event)
				{
					if (event.getType() == LineEvent.Type.STOP)
					{
						clip.close();
						synchronized (clips)
						{
							clips.remove(clip);
						}
					}
				}
			});
			clip.open(in);
			synchronized (clips)
			{
				clips.add(clip);
			}
			clip.start();
		}
		catch (Exception e)
		{
			// No sound device, or not a sound file: the effect is skipped.
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					// Nothing more to release.
				}
			}
		}
	}

	/** Stops and closes every sound still playing. */
	public void close()
	{
		Object[] open;
		synchronized (clips)
		{
			open = clips.toArray();
			clips.clear();
		}
		for (int i = 0; i < open.length; i++)
			((Clip) open[i]).close();
	}
}
