package qnext.services.api;

import qnext.services.threadpool.ThreadHandler;
import qnext.services.threadpool.ThreadListener;

/**
 * A running pool of peer connections handed to services by PeerMenuAPI.createThreadPool.
 */
public final class ThreadPool
{
	private ThreadHandler handler;

	public ThreadPool(ThreadHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Hands the listener a pooled connection, at once or when a new one is made; false once the
	 * pool is closed.
	 */
	public boolean allocate(ThreadListener listener)
	{
		return handler.allocate(listener);
	}

	public void close()
	{
		handler.close();
	}
}
