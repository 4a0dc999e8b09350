package qnext.external.services.lib.external.util.worker;

/**
 * A named thread of the given priority that runs one task's loop. shutdown() asks it to stop; the
 * task's loop ends on its owner's own flag, and isRunning() tells when it has.
 */
public class WorkerThread extends Thread
{
	private final WorkerTask task;
	private volatile boolean shutdown;

	public WorkerThread(String name, WorkerTask task, int priority)
	{
		super(name);
		this.task = task;
		setPriority(priority);
		setDaemon(true);
	}

	@Override
	public void run()
	{
		if (false == shutdown)
		{
			task.pumpChunks();
		}
	}

	public void shutdown()
	{
		shutdown = true;
	}

	public boolean isRunning()
	{
		return isAlive();
	}
}
