package qnext.external.services.lib.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jlgui.basicplayer.BasicController;
import javazoom.jlgui.basicplayer.BasicPlayer;
import javazoom.jlgui.basicplayer.BasicPlayerEvent;
import javazoom.jlgui.basicplayer.BasicPlayerException;
import javazoom.jlgui.basicplayer.BasicPlayerListener;

/**
 * The service's audio player: the served BasicPlayer, which decodes through the installed sound
 * providers (MP3 and Ogg Vorbis among them) and plays on a sound line, with the service's
 * listeners: they get the stream's header, the time played every interval and the player's
 * states, an end of the stream and an error included.
 */
public class KBasicPlayer extends BasicPlayer
{
	/** The most a stream's format is read from before it is read again from its start. */
	private static final int MARK_LIMIT = 1 << 20;

	/** The line the stream plays on, once it is open. */
	protected SourceDataLine line;

	/** Tells the listeners of all players the time played, in order. */
	private static final ExecutorService REPORTS = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		public Thread newThread(Runnable report)
		{
			Thread thread = new Thread(report, "Player reports");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final List listeners = new ArrayList();
	private long interval;
	private long lastReport = -1;
	private long position;

	/**
	 * @param sleepTime the milliseconds the playing thread rests after each block it writes
	 */
	public KBasicPlayer(int sleepTime)
	{
		setSleepTime(sleepTime);
		addBasicPlayerListener(new PlayerEvents());
	}

	/**
	 * Reads the stream's file format, then goes back to its start to decode it: both readings
	 * need the stream's header.
	 */
	@Override
	protected void initAudioInputStream(InputStream input) throws UnsupportedAudioFileException, IOException
	{
		InputStream stream = input.markSupported() ? input : new BufferedInputStream(input, MARK_LIMIT);
		stream.mark(MARK_LIMIT);
		m_audioFileFormat = AudioSystem.getAudioFileFormat(stream);
		stream.reset();
		m_audioInputStream = AudioSystem.getAudioInputStream(stream);
	}

	/**
	 * Java Sound refuses a format that no line of the machine plays with an
	 * IllegalArgumentException; the player reports it as the line being unavailable.
	 */
	@Override
	protected void createLine() throws LineUnavailableException
	{
		try
		{
			super.createLine();
		}
		catch (IllegalArgumentException e)
		{
			throw new LineUnavailableException(e.getMessage());
		}
	}

	@Override
	protected void initLine() throws LineUnavailableException
	{
		super.initLine();
		line = m_line;
	}

	public void addListener(AudioListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	/**
	 * @param interval the milliseconds of playing between two reports of the time played
	 */
	public void setInterval(long interval)
	{
		this.interval = interval;
	}

	/**
	 * @return the milliseconds played since the stream was opened
	 */
	public long getPosition()
	{
		return position;
	}

	/**
	 * Tells the listeners of a state the player reached.
	 */
	public void setStatus(AudioStatus status)
	{
		Iterator iter = copyListeners().iterator();
		while (iter.hasNext())
		{
			((AudioListener) iter.next()).onFrame(status);
		}
	}

	/**
	 * Sets the line's gain control to the value, in its own unit, within its range.
	 * @throws AudioException when no line with a gain control is open yet
	 */
	public void setVolume(float value)
	{
		if (false == hasGainControl())
		{
			throw new AudioException("No gain control to set the volume on");
		}
		m_gainControl.setValue(Math.max(getMinimumGain(), Math.min(getMaximumGain(), value)));
	}

	public float getVolume()
	{
		return hasGainControl() ? getGainValue() : 0.0f;
	}

	/**
	 * Stops the playing and closes the stream.
	 */
	public void close()
	{
		try
		{
			stop();
		}
		catch (BasicPlayerException e)
		{
			e.printStackTrace();
		}
		closeStream();
	}

	private List copyListeners()
	{
		synchronized (listeners)
		{
			return new ArrayList(listeners);
		}
	}

	private class PlayerEvents implements BasicPlayerListener
	{
		public void opened(Object stream, Map properties)
		{
			position = 0;
			lastReport = -1;
			AudioHeader header = new AudioHeader(properties);
			Iterator iter = copyListeners().iterator();
			while (iter.hasNext())
			{
				((AudioListener) iter.next()).onHeader(header);
			}
		}

		public void progress(final int bytesRead, long microseconds, final byte[] pcm, final Map properties)
		{
			position = microseconds / 1000;
			if (0 <= lastReport && position - lastReport < interval)
			{
				return;
			}
			lastReport = position;
			final long played = position;
			final Iterator iter = copyListeners().iterator();
			// told on a thread of their own: the playing thread holds the stream meanwhile, and
			// stopping the player waits for the stream, perhaps while holding what a listener needs
			REPORTS.execute(new Runnable()
			{
				public void run()
				{
					while (iter.hasNext())
					{
						((AudioListener) iter.next()).onData(bytesRead, played, pcm, properties);
					}
				}
			});
		}

		public void stateUpdated(BasicPlayerEvent event)
		{
			if (BasicPlayerEvent.EOM == event.getCode())
			{
				setStatus(AudioStatus.COMPLETED);
				return;
			}
			Iterator iter = copyListeners().iterator();
			while (iter.hasNext())
			{
				((AudioListener) iter.next()).onEvent(event, null);
			}
		}

		public void setController(BasicController controller)
		{
		}
	}
}
