package qnext.external.services.common.network;

import qnext.external.services.common.base.ClientInfo;

/**
 * Receives the objects that a peer's client sends over its channel.
 */
public interface NetworkListener {

	boolean onServerObject(NetworkConnection connection, ClientInfo client, int channelId, Object object);
}
