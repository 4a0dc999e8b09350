/*
 * Plays the checkers sound effects by key through SoundEffects. Each play method does nothing
 * while the enabled flag is off, and setEnabled and toggle change that flag.
 */
package qnext.external.services.checkers;

import com.zalrelix.audio.AudioManager;
import com.zalrelix.audio.SoundEffects;

import java.lang.ref.WeakReference;

public class SoundPlayer
{
	// Constants
	protected static final String MOVE_SOUND =	    "qnservice.checkers.sound.move";
	protected static final String WIN_SOUND =		"qnservice.checkers.sound.win";
	protected static final String LOSE_SOUND =		"qnservice.checkers.sound.lose";
	protected static final String DRAW_SOUND =		"qnservice.checkers.sound.draw";
	protected static final String GAME_START_SOUND =		"qnservice.checkers.sound.game_start";
	protected static final String OUT_MOVE_SOUND =		"qnservice.checkers.out_move";
	protected static final String REMINDER_SOUND =		"qnservice.checkers.sound.reminder";
	// State
	boolean enabled = true;
	/**
	 * The play methods here do not use it; they call SoundEffects directly.
	 */
	public AudioManager audioManager;
	/**
	 * For example, new SoundPlayer(false) stays silent until setEnabled(true) or toggle is called.
	 */
	public SoundPlayer(boolean enabled)
	{
		this.enabled = enabled;
		audioManager = new AudioManager();
		WeakReference temp_ref = new WeakReference(audioManager);
	}

	public void setEnabled(boolean base)
	{
		enabled = base;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * The flag is checked at call time, so a change takes effect on the next call.
	 */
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

	public void playOutMove()
	{
		if (enabled)
			SoundEffects.play(OUT_MOVE_SOUND);
	}

	public void playReminder()
	{
		if (enabled)
			SoundEffects.play(REMINDER_SOUND);
	}

	public void playDraw()
	{
		if (enabled)
			SoundEffects.play(DRAW_SOUND);
	}
	
	/**
	 * Flips the flag, so two calls in a row restore the original state.
	 */
	public void toggle()
	{
		enabled = !enabled;
	}
}
