package qnext.services.api;

/**
 * Told when the connection behind a broadcast node closes; see BroadcastNode.addListener.
 */
public interface BroadcastNodeListener
{
	public void broadcastNodeClosing(BroadcastNode broadcastNode);
}
