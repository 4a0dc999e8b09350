package com.zalrelix.utility;

/**
 * A named piece of work run once on its own thread: subclasses put the work in performTask, and
 * start runs it. Exceptions of the work are printed.
 */
public abstract class BackgroundTask implements Runnable
{
	private final Thread thread;

	public BackgroundTask(String name, boolean daemon)
	{
		this(null, name, daemon);
	}

	public BackgroundTask(ThreadGroup group, String name, boolean daemon)
	{
		thread = new Thread(group, this, name);
		thread.setDaemon(daemon);
	}

	public abstract void performTask();

	public void run()
	{
		try
		{
			performTask();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	public void start()
	{
		thread.start();
	}
}
