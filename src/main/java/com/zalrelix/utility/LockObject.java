package com.zalrelix.utility;

/**
 * A re-entrant lock: the thread that holds it may take it again, and it is free once that thread
 * has released it as often as it took it. A release by a thread that does not hold it is ignored.
 */
public class LockObject
{
	private Thread owner = null;
	private int count = 0;

	/** Waits until the lock is free or already held by this thread, then takes it. */
	public synchronized void waitForLock()
	{
		Thread current = Thread.currentThread();
		boolean interrupted = false;
		while (owner != null && owner != current)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				interrupted = true;
			}
		}
		owner = current;
		count++;
		if (interrupted)
			current.interrupt();
	}

	public synchronized void releaseLock()
	{
		if (owner != Thread.currentThread())
			return;
		if (--count == 0)
		{
			owner = null;
			notifyAll();
		}
	}
}
