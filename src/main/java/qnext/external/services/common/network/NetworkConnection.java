package qnext.external.services.common.network;

/**
 * Sends objects to the peer over a client's channels.
 */
public interface NetworkConnection {

	/** Sends over channel 0; false when it could not be sent. */
	boolean send(Object data);

	/** Sends over the channel of that id; false when it could not be sent. */
	boolean send(int channelId, Object data);
}
