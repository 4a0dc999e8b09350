/*
 * Wraps a MediaPlayer and its DataSource, forwarding lifecycle calls and mapping a 0–100 volume to
 * a gain level of 0.0–1.0. setVolume either applies the volume at once or steps toward it one unit
 * at a time with short waits. If the gain control is the JavaSound renderer's, or rejects a level,
 * a GainControlAdapter becomes the fallback. The level is then set on the fallback and its dB
 * value copied to the real control.
 */
package qnext.peernode.video;

import com.sun.media.controls.GainControlAdapter;

import java.awt.Component;

import javax.media.ControllerListener;
import javax.media.GainControl;
import javax.media.bean.playerbean.MediaPlayer;
import javax.media.protocol.DataSource;

/**
 * Wraps a <code>MediaPlayer</code> and its <code>DataSource</code>
 * and controls playback and volume.
 */
public class PlayerControl
{
	private static final int MIN_VOLUME = 0;
	private static final int MAX_VOLUME = 100;
	private static final int DEFAULT_VOLUME = 100;
	private final MediaPlayer player;
	private final DataSource source;

	/**
	 * Stays -1 until setUid is called; here it only appears in log text.
	 */
	private int uid = -1;
	/**
	 * Once created, the fallback is kept and used for every later volume change on this player.
	 */
	private GainControl fallbackGain = null;

	protected PlayerControl(MediaPlayer player, DataSource source)
	{
		this.player = player;
		this.source = source;
	}
	
	protected DataSource getSource()
	{
		return source;
	}

	/**
	 * Adds a controller listener to the player.
	 *
	 * @param listener ControllerListener.
	 * @see javax.media.ControllerListener
	 * @see javax.media.bean.playerbean.MediaPlayer
	 */
	protected void addListener(ControllerListener listener)
	{
		player.addControllerListener(listener);
	}

	protected Component getVisualComponent()
	{
		return player.getVisualComponent();
	}

	protected boolean isVisualMissing()
	{
		return player.getVisualComponent() == null;
	}

	protected void close()
	{
		player.close();
	}

	protected void realize()
	{
		player.realize();
	}

	protected void prefetch()
	{
		player.prefetch();
	}

	protected void start()
	{
		player.start();
	}

	protected void stop()
	{
		player.stop();
	}

	protected void setUid(int uid)
	{
		this.uid = uid;
	}

	protected int getUid()
	{
		return uid;
	}

	private static int clampVolume(int volume)
	{
		int outVolume = volume;
		if(volume > MAX_VOLUME)
		{
			VideoLog.logError(7, "Volume is too high: " + volume);
			outVolume = MAX_VOLUME;
		}
		else if(volume < MIN_VOLUME)
		{
			VideoLog.logError(7, "Volume is too low: " + volume);
			outVolume = MIN_VOLUME;
		}
		return outVolume;
	}

	/**
	 * Clamps first, then scales: 75 gives (75 + 0) / 100 = 0.75, and 150 is clamped to 100, giving
	 * 1.0.
	 */
	private static float toGain(int outVolume)
	{
		int range = MAX_VOLUME - MIN_VOLUME;
		int offset = 0 - MIN_VOLUME;
		return ((float)clampVolume(outVolume) + (float)offset) / (float)range;
	}

	private static int toVolume(float gain)
	{
		int range = MAX_VOLUME - MIN_VOLUME;
		int offset = 0 - MIN_VOLUME;
		// The cast truncates: a gain of 0.757 gives 75.7, then 75, before clamping.
		int fromGain = (int)(range * gain + offset);
		return clampVolume(fromGain);
	}

	/**
	 * Returns the volume read back from the control, or -1 if setting failed. An
	 * IllegalArgumentException creates the fallback, so the next call goes through the adapter.
	 */
	private final int applyVolume(GainControl gainControl, int outVolume, boolean logToFile)
	{
		int newVolume = -1;
		try
		{
			float oldDB = gainControl.getDB();
			float oldGain = gainControl.getLevel();
			float newGain = toGain(outVolume);
			//Set the gain to the new value.
			if(null != fallbackGain)
			{
				fallbackGain.setLevel(newGain);
				gainControl.setDB(fallbackGain.getDB());
				newVolume = toVolume(fallbackGain.getLevel());
			}
			else
			{
				gainControl.setLevel(newGain);
				newVolume = toVolume(gainControl.getLevel());
			}
			if (logToFile)
			{
				String info = "Change volume [UID=" + uid + "]: " + outVolume + "->" + newVolume;
				info += " (level: " + oldGain + "->" + gainControl.getLevel() + "); ";
				info += "(dB: " + oldDB + "->" + gainControl.getDB() + ")";
				VideoLog.logInfo(7, info);
			}
		}
		catch(IllegalArgumentException e)
		{
			VideoLog.logWarning(7, "Cannot set volume to: " + outVolume + "(" + e.getMessage() + "). Wrapper will be used.");
			if(null == fallbackGain)
			{
				fallbackGain = new GainControlAdapter(1.0F);
			}
		}
		catch(Throwable e)
		{
			VideoLog.logError(7, "Cannot set volume to: " + outVolume + "(" + e.getMessage() + ")" );
		}
		return newVolume;
	}

	protected synchronized void setVolume(int volume, boolean graceful)
	{
		GainControl gainControl = this.player.getGainControl();
		if (gainControl == null)
			return;

		// Recognises the JavaSound renderer's control by the class-name prefix in its toString
		// output.
		if(null == fallbackGain && true == gainControl.toString().startsWith("com.sun.media.renderer.audio.JavaSoundRenderer"))
		{
			VideoLog.logInfo(7, "Workaround bug (gain level to > 80) for control " + gainControl.toString());
			fallbackGain = new GainControlAdapter(1.0F);
		}

		if (!graceful)
		{
			//volume in range <0 - 100>
			applyVolume(gainControl, volume, true);
			return;
		}

		// Starts from the current level. For example, current 40 and target 43 applies 41, 42,
		// then 43, logging only the last step.
		int currentVolume = toVolume(gainControl.getLevel());

		// offset is a float, but the compound += on currentVolume casts back to int, so each step
		// moves exactly one unit.
		float offset = (volume - currentVolume >= 0) ? 1 : -1;
		int failCount = 0;
		int newVolume = 0;

		while (currentVolume != volume)
		{
			currentVolume += offset;
			newVolume = applyVolume(gainControl, currentVolume, currentVolume == volume);
			// Gives up on the third failed step. Failures are counted over the whole loop, not
			// only in a row.
			if(newVolume < 0)
			{
				failCount++;
				if(failCount >= 3)
				{
					VideoLog.logError(7, failCount + " failed attempts to set volume to: " + volume + " current: " + gainControl.getLevel());
					break;
				}
			}

			try
			{
				// Legal because the method is synchronized; the wait releases this object's
				// monitor between steps.
				wait(2); //set volume gradually
			}
			catch (InterruptedException e)
			{
				//ignore it
			}
		}
	}
}
