package qnext.external.services.chess;

import com.zalrelix.audio.AudioManager;
import com.zalrelix.audio.SoundEffects;

import java.lang.ref.WeakReference;

/**
 * This class manages the play of sound for chess moves.
 *
 */
public class SoundPlayer {

	/**
	 * Sound effect keys passed to SoundEffects.play.
	 */
	protected static final String MOVE_SOUND = "qnservice.chess.sound.move";
	protected static final String WIN_SOUND = "qnservice.chess.sound.win";
	protected static final String LOSE_SOUND = "qnservice.chess.sound.lose";
	protected static final String DRAW_SOUND = "qnservice.chess.sound.draw";

	protected static final String GAME_START_SOUND = "qnservice.chess.sound.game_start";

	boolean enabled = true;

	public AudioManager audioManager;

	/**
	 * Provide control for whether sound should be played.
	 */
	public SoundPlayer(boolean enabled) {
		// An AudioManager is created for every player, even when sound starts disabled.
		this.enabled = enabled;
		new WeakReference(audioManager = new AudioManager());
	}

	/**
	 * Enable or disable the playing of sound.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Return true if sound is enabled false otherwise.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public void playMove() {
		// The flag is checked at play time, so toggling affects the next sound without rebuilding
		// anything.
		if (enabled) {
			SoundEffects.play(MOVE_SOUND);
		}
	}

	public void playWin() {
		if (enabled) {
			SoundEffects.play(WIN_SOUND);
		}
	}

	public void playLose() {
		if (enabled) {
			SoundEffects.play(LOSE_SOUND);
		}
	}

	public void playGameStart() {
		if (enabled) {
			SoundEffects.play(GAME_START_SOUND);
		}
	}

	public void playDraw() {
		if (enabled) {
			SoundEffects.play(DRAW_SOUND);
		}
	}

	/**
	 * Toggle the state of enabled.
	 */
	public void toggleEnabled() {
		enabled = !enabled;
	}




}
