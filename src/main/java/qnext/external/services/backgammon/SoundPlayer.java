/*
 * Plays named game sound effects through SoundEffects, gated by one enabled flag that the
 * constructor, setEnabled and toggle change. Each play method does nothing while the flag is
 * false. The AudioManager is created in the constructor and exposed as a field, but the play
 * methods do not use it.
 */
package qnext.external.services.backgammon;

import com.zalrelix.audio.AudioManager;
import com.zalrelix.audio.SoundEffects;

import java.lang.ref.WeakReference;

public class SoundPlayer
{
	protected static final String GAME_START_SOUND = "qnservice.backgammon.sound.game_start";
	protected static final String MOVE_SOUND = "qnservice.backgammon.sound.move";
	protected static final String WIN_SOUND = "qnservice.backgammon.sound.win";
	protected static final String LOSE_SOUND = "qnservice.backgammon.sound.lose";
	protected static final String GAME_OVER_SOUND = "qnservice.backgammon.sound.game_over";
	protected static final String OUT_MOVE_SOUND = "qnservice.backgammon.sound.out_move";

	boolean enabled = true;
	boolean soundLoaded = false;

	public AudioManager audioManager;

	public SoundPlayer(boolean enabled)
	{
		this.enabled = enabled;
		audioManager = new AudioManager();
		@SuppressWarnings("unused")
		WeakReference<AudioManager> audioRef = new WeakReference<AudioManager>(audioManager);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void playMove()
	{
		if (enabled)
			SoundEffects.play(MOVE_SOUND);
	}

	public void playWin()
	{
		if (enabled)
			SoundEffects.play(WIN_SOUND);
	}

	public void playLose()
	{
		if (enabled)
			SoundEffects.play(LOSE_SOUND);
	}

	public void playGameStart()
	{
		if (enabled)
			SoundEffects.play(GAME_START_SOUND);
	}

	public void playGameOver()
	{
		if (enabled)
			SoundEffects.play(GAME_OVER_SOUND);
	}

	public void playOutMove()
	{
		if (enabled)
			SoundEffects.play(OUT_MOVE_SOUND);
	}

	public void toggle()
	{
		enabled = !enabled;
	}
}
