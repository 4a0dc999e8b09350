/*
 * Records one pooled peer connection: its thread, whether it is lent out, and when it was last
 * released. Creating one registers the shutdown callback and marks it in use.
 */
package qnext.services.threadpool;

import qnext.client.server.PeerThread;
import qnext.client.server.ServerRequest;

final public class ThreadAsset
{
	protected PeerThread thread;
	protected boolean inUse;
	protected long lastReleased;
	protected ServerRequest connection;

	protected ThreadAsset(PeerThread.ShutdownCallback sdc, ServerRequest kpi)
	{
		connection = kpi;
		thread = connection.getThread();
		thread.addShutdownCallback(sdc);
		inUse = true;
		lastReleased = System.currentTimeMillis();
	}
}
