package qnext.external.services.file.client;

import qnext.external.services.file.common.net.ClientConnection;

/**
 * Hands the replies of the server to the connection that sent the request of the same packet id.
 */
public interface ClientListener
{
	void registerHandler(Long uid, ClientConnection client);

	void unregisterHandler(Long uid);
}
