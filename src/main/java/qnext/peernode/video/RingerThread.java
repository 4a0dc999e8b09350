/*
 * Daemon thread that plays a ring or busy sound a set number of times, pausing RING_PAUSE_MS
 * between plays and sleeping when nothing remains. setTone and stopRinging change the shared
 * counters under the thread's monitor and wake it with notifyAll.
 */
package qnext.peernode.video;

import com.zalrelix.audio.SoundEffects;

public final class RingerThread extends Thread {

	public static final int RING_TONE = 1;
	public static final int BUSY_TONE = 2;

	private static final String SOUND_PREFIX = "Conference.Sound.";
	private static final String RING_SOUND = SOUND_PREFIX + "Ring";
	private static final String BUSY_SOUND = SOUND_PREFIX + "Busy";

	private static final int RING_REPEAT = 6;
	private static final int BUSY_REPEAT = 1;
	private static final int RING_PAUSE_MS = 4300;

	private int remainingRings = 0;

	private boolean idle = true;

	private String currentSound = null;

	public RingerThread() {
		super(VideoManager.threadGroup, "Video Ringer");
		setDaemon(true);
	}

	/**
	 * Playback runs outside the monitor, so setTone and stopRinging are not blocked meanwhile. The
	 * count is checked again before decrementing because stopRinging may have zeroed it.
	 */
	private void playOnce() {

		boolean play;
		synchronized (this) {
			play = remainingRings > 0;
			if (play) {
				idle = false;
			}
		}
		if (play) {

			if (false == SoundEffects.play(currentSound)) {
				VideoLog.logError(12, "Cannot find sound: " + currentSound );
			}

			synchronized (this) {
				if (remainingRings > 0) {
					--remainingRings;
				}
			}
		}
	}

	/**
	 * Any ID other than the two tone constants throws IllegalArgumentException.
	 */
	public synchronized void setTone(int tone) {

		if (tone == RING_TONE) {
			startTone(RING_SOUND, RING_REPEAT);
		}
		else if (tone == BUSY_TONE) {
			startTone(BUSY_SOUND, BUSY_REPEAT);
		}
		else {
			throw new IllegalArgumentException("Invalid ringer tone ID:" + tone);
		}
	}

	private synchronized void startTone(String sound, int repeats) {
		currentSound = sound;
		remainingRings = repeats;
		notifyAll();
	}

	public synchronized void stopRinging() {
		idle = true;
		remainingRings = 0;
		notifyAll();
	}

	@Override
	public void run() {

		while (true) {

			try {

				boolean isController = VideoManager.getInstance().getConferenceController().isController();

				// an unanswered ring ends the call
				if (remainingRings == 0 && false == idle && false == isController && RING_SOUND.equals(currentSound)) {
					VideoManager.getInstance().getCallManager().endCall(CallResponse.NO_ANSWER);
				}

				// A timed wait spaces repeated rings; an untimed one sleeps until setTone or
				// stopRinging notifies. Either way playOnce follows, and it plays nothing when the
				// count is zero.
				synchronized (this) {
					if (remainingRings > 0 ) {
						wait(RING_PAUSE_MS);
					}
					else {
						wait();
					}
				}
			}
			catch (InterruptedException ex) {
			}
			playOnce();
		}
	}

	public boolean isIdle() {
		return idle;
	}
}
