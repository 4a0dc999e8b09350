/*
 * Plays the poker table's sound effects by key through the static SoundEffects.play. Each play
 * method does nothing while the enabled flag is false. The flag starts from the constructor
 * argument and changes through setEnabled or toggleEnabled. The AudioManager created for each
 * instance is public, but the play methods do not use it.
 */
package qnext.external.services.poker;

import com.zalrelix.audio.AudioManager;
import com.zalrelix.audio.SoundEffects;

import java.lang.ref.WeakReference;

public class PokerSounds
{
	/**
	 * Keys passed to SoundEffects.play exactly as written.
	 */
	protected static final String SHUFFLE_SOUND = "qnservice.poker.sound.shufle";
	protected static final String DEAL_SOUND = "qnservice.poker.sound.bdeal";
	protected static final String COMMUNITY_CARDS_SOUND = "qnservice.poker.sound.ccards";
	protected static final String CHECK_SOUND = "qnservice.poker.sound.check";
	protected static final String CHIP_SOUND = "qnservice.poker.sound.chip";
	protected static final String CHIPS_SOUND = "qnservice.poker.sound.chips";
	protected static final String FOLD_SOUND = "qnservice.poker.sound.fold";
	protected static final String CALL_SOUND = "qnservice.poker.sound.call";
	protected static final String REMINDER_SOUND = "qnservice.poker.sound.reminder";
	protected static final String YOUR_TURN_SOUND = "qnservice.poker.sound.yourturn";
	
	boolean enabled = true;
	boolean muted = false;
	public AudioManager audioManager;

	/**
	 * Each new PokerSounds creates its own AudioManager, whatever defaultEnabled is.
	 */
	public PokerSounds(boolean defaultEnabled)
	{
		enabled = defaultEnabled;
		this.audioManager = new AudioManager();
		new WeakReference<AudioManager>(this.audioManager);
	}
	
	public void setEnabled(boolean value)
	{
		enabled = value;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void playShuffle()
	{
		// The flag is read on every call, so a change takes effect at the next sound.
		if (enabled)
		    SoundEffects.play(SHUFFLE_SOUND);
	}
	
	public void playDeal()
	{
		if (enabled)
			SoundEffects.play(DEAL_SOUND);
	}
	
	public void playCommunityCards()
	{
		if (enabled)
			SoundEffects.play(COMMUNITY_CARDS_SOUND);
	}
	
	public void playCheck()
	{
		if (enabled)
			SoundEffects.play(CHECK_SOUND);
	}
	
	public void playChip()
	{
		if (enabled)
			SoundEffects.play(CHIP_SOUND);
	}
	
	public void playChips()
	{
		if (enabled)
			SoundEffects.play(CHIPS_SOUND);
	}
	
	public void playFold()
	{
		if (enabled)
			SoundEffects.play(FOLD_SOUND);
	}

	public void playCall()
	{
		if (enabled)
			SoundEffects.play(CALL_SOUND);
	}
	
	public void playReminder()
	{
		if (enabled)
			SoundEffects.play(REMINDER_SOUND);
	}
	
	public void playYourTurn()
	{
		if (enabled)
			SoundEffects.play(YOUR_TURN_SOUND);
	}
	
	public void toggleEnabled()
	{
		// Flips the flag, so two calls restore the previous state.
		enabled = !enabled;
	}
}
