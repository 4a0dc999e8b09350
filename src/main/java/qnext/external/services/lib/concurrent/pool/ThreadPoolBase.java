package qnext.external.services.lib.concurrent.pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of worker threads over a task queue. A task that finds the queue full goes to the reject
 * policy, which may hand it to executor: that waits for room in the queue.
 */
public class ThreadPoolBase
{
	/** What is done with a task the pool cannot take. */
	public interface RejectPolicy
	{
		boolean execute(Runnable command) throws InterruptedException;
	}

	private final BlockingQueue<Runnable> queue;
	private final ThreadPoolExecutor pool;
	private RejectPolicy rejectPolicy;
	protected boolean stopped;

	/** Puts a task in the queue, waiting for room. */
	protected final Executor executor = new Executor()
	{
		public void execute(Runnable command)
		{
			try
			{
				queue.put(command);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	};

	public ThreadPoolBase(BlockingQueue<Runnable> queue, int maxThreads)
	{
		this.queue = queue;
		this.pool = new ThreadPoolExecutor(maxThreads, maxThreads, 60L, TimeUnit.SECONDS, queue, new RejectedExecutionHandler()
		{
			public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
			{
				reject(r);
			}
		});
	}

	private void reject(Runnable task)
	{
		RejectPolicy policy = rejectPolicy;
		if (null != policy)
		{
			try
			{
				policy.execute(task);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	public void setCoreSize(int size)
	{
		pool.setCorePoolSize(size);
	}

	public void setRejectPolicy(RejectPolicy policy)
	{
		rejectPolicy = policy;
	}

	public void submitTask(Runnable task)
	{
		synchronized (this)
		{
			if (stopped)
			{
				return;
			}
		}
		pool.execute(task);
	}

	/** Drops the tasks that have not started. */
	public void clearQueue()
	{
		queue.clear();
	}

	/** Interrupts the running tasks and takes no more. */
	public void forceStop()
	{
		synchronized (this)
		{
			stopped = true;
		}
		pool.shutdownNow();
	}
}
