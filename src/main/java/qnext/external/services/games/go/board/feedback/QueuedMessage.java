package qnext.external.services.games.go.board.feedback;

/**
 * A status message with the display time (ms) it has left.
 */
public class QueuedMessage {

	private final String text;
	private final boolean finalMessage;
	private long remaining;

	public QueuedMessage(String text, long duration, boolean finalMessage) {
		this.text = text;
		this.remaining = Math.max(0, duration);
		this.finalMessage = finalMessage;
	}

	public String text() {
		return text;
	}

	/** Display time left in ms; 0 once used up. */
	public synchronized long remaining() {
		return remaining;
	}

	/** Uses up ms of the display time. */
	public synchronized void consume(long ms) {
		remaining = Math.max(0, remaining - ms);
	}

	/** True for the game's last message (e.g. the result). */
	public boolean isFinal() {
		return finalMessage;
	}
}
