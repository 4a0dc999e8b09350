package qnext.external.services.lib.data.queue;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A task queue of fixed capacity.
 */
public class BoundedQueue extends ArrayBlockingQueue<Runnable>
{
	public BoundedQueue(int capacity)
	{
		super(capacity);
	}
}
