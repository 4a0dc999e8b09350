package qnext.external.services.games.go.board.feedback;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * The status messages waiting to be shown, oldest first.
 */
public class MessageQueue {

	private final LinkedList messages = new LinkedList();

	public synchronized void enqueue(QueuedMessage message) {
		messages.addLast(message);
	}

	public synchronized boolean isEmpty() {
		return messages.isEmpty();
	}

	/** The oldest message, left in the queue; NoSuchElementException when there is none. */
	public synchronized QueuedMessage next() {
		if (messages.isEmpty()) {
			throw new NoSuchElementException();
		}
		return (QueuedMessage) messages.getFirst();
	}

	public synchronized void removeHead() {
		if (!messages.isEmpty()) {
			messages.removeFirst();
		}
	}
}
