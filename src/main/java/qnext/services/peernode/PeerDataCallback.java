package qnext.services.peernode;

import qnext.services.api.BroadcastNode;

/**
 * Receives the peer objects of the classes it registered with PeerDataRegistry.
 */
public interface PeerDataCallback
{
	public boolean parseData(BroadcastNode node, Object data);
}
