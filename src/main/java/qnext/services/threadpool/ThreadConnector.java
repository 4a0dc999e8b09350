/*
 * Hands a pooled connection to a listener as a broadcast node over the connection's thread, or
 * null when the request has no thread.
 */
package qnext.services.threadpool;

import qnext.client.server.ServerRequest;
import qnext.services.api.BroadcastNode;

public final class ThreadConnector
{
	private ServerRequest connection;
	private BroadcastNode node = null;

	protected ThreadConnector(ServerRequest kpi)
	{
		connection = kpi;
		if (connection.getThread() != null)
			node = new BroadcastNode(connection.getThread());
	}

	public BroadcastNode getNode()
	{
		return node;
	}
}
