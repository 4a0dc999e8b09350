package qnext.external.services.common;

/**
 * Counts the service threads at work (a client or peer call being served) and holds the busy
 * flag of the one background task that may run while none is.
 */
public final class ThreadContext
{
	private static final Object lock = new Object();
	private static int activeCount;
	private static boolean busy;

	private ThreadContext()
	{
	}

	public static void enter()
	{
		synchronized (lock)
		{
			activeCount++;
		}
	}

	public static void exit()
	{
		synchronized (lock)
		{
			if (0 < activeCount)
			{
				activeCount--;
			}
		}
	}

	public static int getActiveCount()
	{
		synchronized (lock)
		{
			return activeCount;
		}
	}

	public static Object getLock()
	{
		return lock;
	}

	public static boolean isBusy()
	{
		synchronized (lock)
		{
			return busy;
		}
	}

	public static void setBusy(boolean value)
	{
		synchronized (lock)
		{
			busy = value;
		}
	}
}
