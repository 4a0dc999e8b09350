/*
 * Wraps a container batch update in a ScheduledTask that LibraryTaskPool places on its DelayQueue.
 * createTask builds the UpdateCallable and turns the relative delay into an absolute time. It then
 * hands the task back to the callable, so runBatch receives the task itself as its CancelToken.
 * The callable reports the outcome to the UpdateListener and, on failure, also to the
 * IndexedSetter.
 */
package qnext.external.services.jukebox.common.medialibrary;

import java.util.List;
import java.util.concurrent.Callable;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.develop.diagnostics.DebugLog.ErrorLevel;
import qnext.external.services.lib.core.CancelToken;
import qnext.external.services.lib.core.IndexedSetter;
import qnext.external.services.lib.progress.tasks.ScheduledTask;

/**
 * ScheduledTask that runs a container update
 */
class UpdateTask extends ScheduledTask
{
	private UpdateTask(final Callable work, final long scheduleTime)
	{
		super(work, scheduleTime, false);
	}

	/**
	 * Media tag update task scheduler
	 * @param c the media container to take all actions wrt
	 * @param absolutePaths the path to update
	 * @param traceFile receives the status values of the update
	 * @param listener update result
	 * @param delayTimeMs schedule interval
	 * @return scheduled token
	 */
	static final UpdateTask createTask(final MediaContainer c, final List absolutePaths, final IndexedSetter traceFile, final UpdateListener listener, final long delayTimeMs)
	{
		final UpdateCallable update = new UpdateCallable(c, absolutePaths, traceFile, listener);
		// The schedule time is absolute: with now() at 10000 and delayTimeMs at 250 the task is
		// due at 10250, and a negative delay gives a time already passed.
		final long delay = now() + delayTimeMs;
		final UpdateTask result = new UpdateTask(update, delay);
		// This must happen before the task reaches the pool, otherwise call would pass a null
		// token to runBatch.
		update.setResult(result);
		
		return result;
	}

	/**
	 * Runs the container update and reports its result
	 */
	private static class UpdateCallable implements Callable
	{
		private final String creator;
		private final MediaContainer container;
		private final List items;
		private final IndexedSetter listener;
		private final UpdateListener completion;
		
		private CancelToken result;
		
		public UpdateCallable(final MediaContainer registry, final List items,  final IndexedSetter listener, final UpdateListener completion)
		{
			this.container = registry;
			this.items = items;
			this.listener = listener;
			this.completion = completion;
			this.creator = DebugLog.stackTraceNoLines();
		}

		public Object call() throws Exception
		{
			// Never assigned, so the callable's result is always null.
			Object result = null;
			
			try
			{
				if (LibraryTaskPool.debugLogging) DebugLog.printToNamedStreamDefault(LibraryTaskPool.logTag, "\tStart real update: " + this);
				this.container.runBatch(items, listener, completion, this.result);
				// Completion with true is reported only after runBatch returns normally.
				if (null != completion) this.completion.onUpdateComplete(true);
			}
			catch (final Throwable e)
			{
				// Any throwable writes its text to slot 6 of the setter and reports false. It is
				// then rethrown as a RuntimeException that carries only the message, so FutureTask
				// records the failure.
				if (null != this.listener) this.listener.setValue(6, String.valueOf(e));
				DebugLog.logThrowableAt(e, ErrorLevel.WARN);
				if (null != completion) this.completion.onUpdateComplete(false);
				throw new RuntimeException(e.getMessage());	
			}
			finally
			{
				if (LibraryTaskPool.debugLogging) DebugLog.printToNamedStreamDefault(LibraryTaskPool.logTag, "\tEnd real update: " + this);
			}
			
			return result;
		}

		@Override
		public String toString()
		{
			final String result = "Container Update task: " + this.hashCode() + " for items: " + qnext.external.services.lib.external.util.DesktopSupport.lineSeparator + DebugLog.collectionToString(null, items, 3)
			+ qnext.external.services.lib.external.util.DesktopSupport.lineSeparator + "\t\t\t Created by: " + this.creator;
			
			return result;
		}

		public void setResult(CancelToken result)
		{
			this.result = result;
		}
	}
}
