package qnext.external.services.file.tasks;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.file.common.interfaces.Listener;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.lib.concurrent.pool.ThreadPoolBase;
import qnext.external.services.lib.data.queue.BoundedQueue;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * Manager for file system operations.
 * Implement unified access for long run parallel operations.
 */
class OperationTaskManager extends ThreadPoolBase implements Listener, Disposable {
	// Operation table
	private Hashtable operationTasks;
	// Internal command object executor for blocking couses.
	private TaskExecutor blockingExecutor;
	private Object idleMonitor;


	/**
	 * The base pool gets a 7-slot bounded queue and a 10-thread maximum with 5 core threads. Tasks
	 * the pool rejects go to TaskExecutor.
	 */
	private static final int INITIAL_THREADS = 5;
	private static final int MAX_THREADS = 10;
	private static final int QUEUE_SIZE = 7;
	private static final long STOP_TIMEOUT_MS = 3 * 1000;


	public OperationTaskManager() {
		super(new BoundedQueue(QUEUE_SIZE), MAX_THREADS);
		operationTasks = new Hashtable();
		this.idleMonitor = new Object();
		setCoreSize(INITIAL_THREADS);
		blockingExecutor = new TaskExecutor();
		setRejectPolicy(blockingExecutor);
	}

	/**
	 * Execute asynchronous operation.
	 *
	 * @param context Contained data and info about requestor.
	 * @param handler Operation handler.
	 */
	public void addTask(RequestContext context, OperationHandler handler) {
		OperationTask operation = new OperationTask(context, handler, this);
		KFSTransferData data = context.getData();
		// Operation within same peer may have unique id. Otherwise enqueued operation
		// could have been overriden.
		synchronized (operationTasks) {
			// Tasks are keyed by packet UID. A duplicate UID replaces the earlier task, which then
			// can no longer be stopped by UID, and the first completion removes the newer entry.
			if (operationTasks.put(data.getPacketUID(), operation) != null) {
				Logger.log("Adding unfinished command with already used packet UID",
					    LogLevel.ERROR, true);
			}
		}

		ServerPool.logDebug("Adding operation task " + Logger.describe(operation) + " ; requestID = "
			    + data.getPacketUID());
		// The task is registered before it is submitted, so a stop request or a completion can
		// already find it.
		submitTask(operation);
	}

	/**
	 * Get active request info.
	 *
	 * @param key Information about peer.
	 * @return Request.
	 */
	public RequestContext getOperation(Long key) {
		// The key must be registered, or the missing entry ends in a NullPointerException.
		return ((OperationTask) operationTasks.get(key)).getContext();
	}

	/**
	 * Stops running operation.
	 *
	 * @param key Information about peer.
	 */
	public void stopTask(Long key, RequestContext requestContext) {
		// Safe replace.
		OperationTask request = null;
		// Only the lookup holds the table lock; the handler is signalled outside it.
		synchronized (operationTasks) {
			request = (OperationTask) operationTasks.get(key);
		}

		ServerPool.logDebug("Stopping operation task " + Logger.describe(request));
		if (request != null) {
			request.getHandler().executeWith(request.getContext(), requestContext);
		}
	}

	/**
	 * Stops all pending or running operations with the give pertner peer.
	 *
	 * @param key Signal thread id.
	 */
	public void stopTasksByType(int key) {
		Enumeration enumeration;
		LinkedList list = new LinkedList();
		OperationTask operation;
		RequestContext context;
		Long id;
		// Matching tasks are collected under the lock and signalled after it is released, so
		// handler code never runs while the table is locked.
		synchronized (operationTasks) {
			enumeration = operationTasks.keys();
			while (enumeration.hasMoreElements()) {
				id = (Long) enumeration.nextElement();
				operation = (OperationTask) operationTasks.get(id);
				context = operation.getContext();
				if (context.getClient().getCurrentThreadId() == key) {
					list.add(operation);
				}
			}
		}
		ListIterator iterator = list.listIterator();
		while (iterator.hasNext()) {
			operation = (OperationTask) iterator.next();

			ServerPool.logDebug("Stopping operation task " + Logger.describe(operation));
			if (operation != null) {
				context = operation.getContext();
				operation.getHandler().executeWith(context, null);
			}
		}
	}

	/**
	 * Await running operations to stop, at most the given time.
	 *
	 * @param toMillis Maximum wait time in milliseconds.
	 */
	public void awaitCompletion(long toMillis) {
		// Returns at once when no task is registered. Otherwise it waits up to toMillis for
		// handle() to report an empty table, and an interrupt just ends the wait early.
		synchronized (idleMonitor) {
			long deadline = System.currentTimeMillis() + toMillis;
			long remaining = toMillis;
			while (!operationTasks.isEmpty() && remaining > 0) {
				try {
					idleMonitor.wait(remaining);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
				remaining = deadline - System.currentTimeMillis();
			}
		}
	}

	public void stopAll() {
		// The queue is cleared first, so no queued task starts after the running ones have been
		// signalled.
		clearQueue();

		Enumeration enumeration;
		LinkedList list = new LinkedList();
		OperationTask operation;
		RequestContext context;

		synchronized (operationTasks) {
			enumeration = operationTasks.elements();
			while (enumeration.hasMoreElements()) {
				list.add((OperationTask) enumeration.nextElement());
			}
		}
		ListIterator iterator = list.listIterator();
		while (iterator.hasNext()) {
			operation = (OperationTask) iterator.next();

			if (operation != null) {
				ServerPool.logDebug("Stopping operation task " + Logger.describe(operation));
				context = operation.getContext();
				operation.getHandler().executeWith(context, null);
			}
		}

		awaitCompletion(STOP_TIMEOUT_MS);

		// Tasks still registered after the 3000 ms wait are forcibly stopped through the base
		// pool.
		if (!operationTasks.isEmpty()) {
			Logger.log("Some operation(s) are not finished for " + STOP_TIMEOUT_MS
				    + " milliseconds - interrupting All operations", LogLevel.ERROR, false);
			super.forceStop();
		}
		ServerPool.logDebug("All server operations tasks have been stopped");
	}


	/**
	 * Clear the operation table and remove the reject policy.
	 */
	public void clearAll() {
		operationTasks.clear();
		// After this, tasks the pool rejects have no fallback policy.
		setRejectPolicy(null);
	}


	/**
	 * Callback method invoked by OperaationTask on completion.
	 *
	 * @param key Information about peer.
	 */
	public void handle(Long key) {
		ServerPool.logDebug("Server handlers - removing operation task with requestID = " + key);
		synchronized (operationTasks) {
			operationTasks.remove(key);
		}
		// When the last task is removed, any awaitCompletion waiter is woken.
		if (operationTasks.isEmpty()) {
			synchronized (idleMonitor) {
				idleMonitor.notifyAll();
			}
		}
	}

	/**
	 * Reject policy: runs a ready task on the executor unless the pool has been stopped.
	 */
	private class TaskExecutor implements RejectPolicy {

		/**
		 * A rejected task runs only when it reports ready and the pool has not been stopped.
		 * Otherwise it is dropped, and the method returns true in every case.
		 */
		public boolean execute(Runnable command) throws InterruptedException {
			OperationTask audioOperation = (OperationTask) command;

			boolean indeed = audioOperation.isReady();
			ServerPool.logDebug("Blocked operation task " + Logger.describe(audioOperation) + " ; toExecute = " + indeed);
			if (indeed) {
				synchronized (OperationTaskManager.this) {
					indeed = !stopped;
				}
			}
			if (indeed) {
				executor.execute(command);
			} else {
				handle(audioOperation.getContext().getData().getPacketUID());
			}

			return true;
		}
	}
}
