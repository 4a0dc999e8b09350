package qnext.external.services.lib.external.util.messaging.queue;

/**
 * Handles the messages a {@link MessageQueue} takes off its queue, one at a time.
 */
public interface MessageHandler {

	void onMessage(Object message);
}
