package qnext.external.services.util.security.item;

/**
 * The failures of one key in a black list: how many fell within the counting window, when the
 * window began, and until when the key is locked.
 */
public class BlackListEntry {

	private int failures;
	private long windowStart;
	private long lockedUntil;

	/**
	 * Counts a failure at now; failures older than deltaTime start a new count. When the count
	 * reaches maxFailures, the key is locked for timeout milliseconds.
	 */
	public void addFailure(long now, long deltaTime, long timeout, int maxFailures) {
		if (0 == failures || now - windowStart > deltaTime) {
			failures = 0;
			windowStart = now;
		}
		failures++;
		if (failures >= maxFailures) {
			lockedUntil = now + timeout;
			failures = 0;
		}
	}

	public boolean isLocked(long now) {
		return now < lockedUntil;
	}

	/** True when the entry holds nothing any more: not locked and its window is over. */
	public boolean isExpired(long now, long deltaTime) {
		return !isLocked(now) && (0 == failures || now - windowStart > deltaTime);
	}
}
