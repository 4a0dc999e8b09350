package qnext.client.events;

/**
 * Receives the friend, ban and zone events posted on the client's event bus.
 */
public interface PeerEventListener
{
	public void updateEvent(PeerEvent event);
}
