package qnext.external.services.file.common;

/**
 * just a thread to make it easier to pause a thread (and resume it) ...
 */
public abstract class SignalThread extends Thread
{
	protected boolean		running;
	private boolean			waiting;
	private Object			lock = new Object();

	/**
	 * Constructor
	 */
	public SignalThread()
	{
		running = false;
	}

	/**
	 * Stop the thread...
	 */
	public void stopThread()
	{
		// first indicate that the status of running should be set to false
		this.running = false;

		// resumeThread() notifies the lock, which wakes up a thread
		// blocked in waitFor(). It can then check the current
		// status of the running variable - which now equals
		// false - and then stop running code.
		this.resumeThread();

		// Also wake up any thread waiting on this object itself.
		synchronized (this)
		{
			this.notify();
		}
	}

	/**
	 * pause the thread...
	 */
	public void pause()
	{
		// Takes effect only at the next waitFor call; code that is already running is not stopped.
		waiting = true;
	}

	/**
	 * This method will wait indefinitely for a notification before allowing
	 * execution to continue beyond this point.
	 */
	protected void waitIndefinitely()
	{
		waitFor(0);
	}

	/**
	 * This method allows a worker thread to pause for a specified period of
	 * time before continuing, but also allows the thread to wake up if
	 * notified
	 * before the time limit expires.
	 * 
	 * @param milliseconds
	 *            The maximum amount of time to wait. Pass in 0
	 *            to wait indefinitely.
	 */
	protected void waitFor(long milliseconds)
	{
		// Returns at once unless pause() was called. A timeout of 0 waits until resumeThread() or
		// stopThread() notifies the lock.
		synchronized (lock)
		{
			if (waiting) try
			{
				lock.wait(milliseconds);
			}
			catch (InterruptedException ie)
			{
				// An interrupt ends the wait early and is only printed; the caller carries on as
				// if it had been notified.
				ie.printStackTrace();
			}
		}
	}

	/**
	 * resume the thread
	 */
	public synchronized void resumeThread()
	{
		waiting = false;

		// Notify the lock... this should cause a thread that
		// is waiting on this lock to continue processing.
		synchronized (lock)
		{
			// notify wakes a single waiter, so only one thread blocked in waitFor resumes per
			// call.
			lock.notify();
		}
	}
}
