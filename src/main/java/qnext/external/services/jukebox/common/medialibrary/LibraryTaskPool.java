package qnext.external.services.jukebox.common.medialibrary;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.external.services.develop.measure.Stopwatch;
import qnext.external.services.jukebox.common.JukeboxConfig;
import qnext.external.services.lib.core.IndexedSetter;
import qnext.external.services.lib.data.tree.FileRegistry;
import qnext.external.services.lib.external.util.DesktopSupport;
import qnext.external.services.lib.external.util.ThreadUtils;
import qnext.external.services.lib.progress.tasks.ScheduledTask;

class LibraryTaskPool extends ThreadPoolExecutor 
{
	/**
	 * The default library path doubles as the debug stream name, and debug logging is on only
	 * while it is non-null.
	 */
	final static String logTag = JukeboxConfig.defaultLibraryPath;
	public final static boolean loggingAllowed = (true);
	final static boolean debugLogging = loggingAllowed && (null != logTag);
	
	// need to know if trace activity
	final static boolean traceLogging = false;
	
	static
	{	
		// Runs once per class load, so one stream serves every pool.
		if (debugLogging) DebugLog.addStream(logTag, System.out, 0);
	}
	
	// default values for a single thread pool
	private static final int corePoolSize = 1;
	private static final int maxPoolSize = 4;
	/**
	 * With Long.MAX_VALUE milliseconds, an idle thread never times out.
	 */
	private static final long keepAliveTime = Long.MAX_VALUE;
	/**
	 * One below Thread.NORM_PRIORITY, which is 5.
	 */
	private static final int threadPriority = 4;
	
	public LibraryTaskPool()
	{
		// The DelayQueue releases a task only when its delay has run out, so tasks start in due
		// order, not submission order. The queue never refuses an offer, so ThreadPoolExecutor
		// never adds threads beyond corePoolSize, and tasks run one at a time.
		super(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, new DelayQueue(), new NamedThreadFactory("JB Media Library Thread Pool", "Task", threadPriority));
	}
	
	/**
	 * Log the pre execution trace to a log file
	 * @param t the thread that will execute the work
	 * @param r the work 
	 */
	@Override
	protected final void beforeExecute(final Thread t, final Runnable r)
	{
		if (true == debugLogging) DebugLog.printToNamedStreamDefault(logTag, "-> Pool task Before execute: " + r + "; thread: " + t);

		if (r instanceof ScheduledTask)
		{
			final ScheduledTask it = ((ScheduledTask)r);
			final long time = it.getDelay(TimeUnit.MILLISECONDS);
			// A task taken from the queue should already be due. More than one second of remaining
			// delay is only logged, and the task still runs.
			if (time > 1000) DebugLog.log("Invalid execute time " + time + " for task: " + r, ErrorLevel.INFO, false);
		}
		
		super.beforeExecute(t, r);
	}
	
	/**
	 * Log the post execution trace to a log file
	 * @param r the work object perfromed
	 * @param ex any exception masquaded as a throwable
	 */
	@Override
	protected final void afterExecute(Runnable r, Throwable ex) 
	{
		super.afterExecute(r, ex);
		if (true == debugLogging) DebugLog.printToNamedStreamDefault(logTag,"<- Pool task After execute: " + r);
	}
	
	/**
	 * submits a container update to the thread pool
	 * @param c the media container/registry
	 * @param paths the absolute paths
	 * @param traceFile receives the status values of the update
	 * @param listener callback
	 * @param delayTimeMs scheduling interval
	 * @return a future object that may be cancelled
	 */
	FutureTask submitUpdate(final MediaContainer c, final List paths, final IndexedSetter traceFile, final UpdateListener listener, final long delayTimeMs)
	{
		// A negative delay is only logged; the task is still queued and is due at once.
		if (delayTimeMs < 0) DebugLog.log("Negative delay time: " + delayTimeMs, ErrorLevel.INFO, true);
		
		final UpdateTask task = UpdateTask.createTask(c, paths, traceFile, listener, delayTimeMs);

		if (debugLogging) DebugLog.printToNamedStreamDefault(logTag, "Request Update: " + task);

		this.execute(task);

		// The returned task is the queued object itself, so cancelling it before it starts keeps
		// it from running.
		return task;
	}

	/**
	 * Schedules a garbage collection for Container
	 * @param the media container
	 * @param delayMs the schedule delay
	 */
	void scheduleContainerGc(final MediaContainer container, final long delayMs)
	{
		scheduleTask(new ContainerGcTask(container), delayMs);
	}
	
	/**
	 * Schedule revalidation task 
	 */
	void scheduleRevalidation(final BackgroundMediaScanner scanner, final long delayMs)
	{
		scheduleTask(new RevalidationTask(scanner), delayMs);
	}
	
	/**
	 * Helper for scheduling the fixed delay works
	 */
	private final void scheduleTask(final Callable callable, final long delayMs)
	{
		final ScheduledTask task = new ScheduledTask(callable, delayMs, true);
		if (debugLogging) DebugLog.printToNamedStreamDefault(logTag, "Schedule Task: " + task);
		this.execute(task);
	}
	
	/**
	 * Resets the thread poll queue 
	 */
	public void clearQueue()
	{
		final BlockingQueue q = this.getQueue();

		try
		{
			// Cleared tasks are dropped without being run.
			if (q.size() > 0) q.clear();
		}
		catch (final Throwable e)
		{
			// Failures are only logged, so callers never see an exception.
			DebugLog.logThrowableAt(e, ErrorLevel.INFO);
		}
	}

	@Override
	public String toString()
	{
		String s = "Active count=" + this.getActiveCount() + "; Completed count=" + this.getCompletedTaskCount() + "; Threads=" +this.getPoolSize();

		try
		{
			final Collection c = this.getQueue();
			// If describing the queue fails, the error is logged and the counts alone are
			// returned.
			s += DebugLog.iteratorToString("; Queue: size=" + c.size(), c.iterator(), 2);
		}
		catch (final Throwable e)
		{
			DebugLog.logThrowableAt(e, ErrorLevel.INFO);
		}
		
		return s;
	}

	// main entry point
	@Override
	public void execute(final Runnable r)
	{
		// start core thread forcefully, if not reached
		if (this.getPoolSize() < this.getCorePoolSize()) this.prestartCoreThread();
		
		super.execute(r);
	}

	private static class NamedThreadFactory implements ThreadFactory 
	{
		private static final AtomicInteger poolNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;
		private final int priority;
		
		public NamedThreadFactory(final String poolName, final String taskName, final int priority) 
		{
			final SecurityManager s = System.getSecurityManager();
			final ThreadGroup parent = (s != null)? s.getThreadGroup(): Thread.currentThread().getThreadGroup();
			this.group = new ThreadGroup(parent, poolName);
			// poolNumber is shared by all factories and threadNumber belongs to one factory, so
			// names run "JB Media Library Thread Pool pool-1; thread Task 1", then "... Task 2".
			this.namePrefix = poolName + " pool-" + poolNumber.getAndIncrement() + "; thread " + taskName + " ";
			this.priority = priority;
		}

		public Thread newThread(final Runnable r) 
		{			
			// A stack size of 0 leaves the JVM default.
			final Thread t = new Thread(this.group, r, this.namePrefix + threadNumber.getAndIncrement(), 0);
			// Threads are non-daemon and the core thread never times out, so the JVM keeps running
			// until the pool is shut down.
			if (t.isDaemon()) t.setDaemon(false);
			if (t.getPriority() != priority) t.setPriority(priority);

			return t;
		}
	}

	/**
	 * Base for the callable tasks of the media library
	 */
	private static abstract class LibraryTask implements Callable
	{
		private final String name;
		private final String creator;
		
		public LibraryTask(final String name)
		{
			// The creating stack is captured once, here, only for toString.
			this.creator = DebugLog.stackTraceNoLines();
			this.name = name;
		}

		/**
		 * Performs the work of the task
		 * @throws Exception
		 */
		protected abstract void doWork() throws Exception;
		
		/**
		 * Runs the work
		 */
		public final Object call() throws Exception 
		{
			Object result = null;

			try
			{
				Stopwatch stopwatch = null;

				if (debugLogging)
				{
					stopwatch = new Stopwatch(true);
					DebugLog.printToNamedStreamDefault(logTag, "-> Call " + this + " on " + ThreadUtils.currentThreadName());
				}
				
				this.doWork();
				// stopwatch is non-null here because debugLogging is a constant and the same test
				// created it.
				if (debugLogging) stopwatch.logElapsed(logTag, "<- End call " + this);
			}
			catch (final Throwable e)
			{
				DebugLog.logThrowableAt(e, ErrorLevel.WARN);
				// Any Throwable, Errors included, is logged and rethrown wrapped in an Exception.
				// On success the result is always null.
				throw new Exception(e);
			}
			
			return result;
		}
		
		@Override
		public String toString()
		{
			return this.name + DesktopSupport.lineSeparator + "\t\t\tCreated by: " + this.creator;
		}
	}

	/**
	 * Garbage collection of the container
	 */
	private final static class ContainerGcTask extends LibraryTask
	{
		private final FileRegistry container;
		public ContainerGcTask(final FileRegistry list)
		{
			super("JB Container GC task.");
			this.container = list;
		}
		
		@Override
		protected void doWork() throws Exception 
		{
			container.reparentResources();
		}
	}
	
	/**
	 * Delayed revalidation of the background scanner
	 */
	private final static class RevalidationTask extends LibraryTask
	{
		private final BackgroundMediaScanner scanner;
		public RevalidationTask(final BackgroundMediaScanner scanner)
		{
			super("JB Background scanner delayed revalidation");
			this.scanner = scanner;
		}

		@Override
		protected void doWork() throws Exception
		{
			this.scanner.revalidate();
		}
	}
}
