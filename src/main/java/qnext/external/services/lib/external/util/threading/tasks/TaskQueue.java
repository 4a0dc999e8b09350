package qnext.external.services.lib.external.util.threading.tasks;

import java.util.LinkedList;

import qnext.external.services.util.log.Logger;

/**
 * Hands queued tasks, oldest first, to its handler on a thread of its own, between start() and
 * stop(). A task still waiting can be taken back with remove (by equals).
 */
public class TaskQueue implements Runnable {

	private final String name;
	private final TaskHandler handler;
	private final LinkedList tasks = new LinkedList();
	private Thread thread;

	public TaskQueue(String name, TaskHandler handler) {
		this.name = name;
		this.handler = handler;
	}

	public synchronized void start() {
		if (null == thread) {
			thread = new Thread(this, name);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public synchronized void stop() {
		thread = null;
		notifyAll();
	}

	public synchronized void add(Object task) {
		tasks.addLast(task);
		notifyAll();
	}

	/** Takes back a task that is still waiting; false when it is not (any more) in the queue. */
	public synchronized boolean remove(Object task) {
		return tasks.remove(task);
	}

	public synchronized void clear() {
		tasks.clear();
	}

	private synchronized Object next() throws InterruptedException {
		while (Thread.currentThread() == thread && tasks.isEmpty()) {
			wait();
		}
		return (Thread.currentThread() == thread) ? tasks.removeFirst() : null;
	}

	public void run() {
		try {
			Object task;
			while (null != (task = next())) {
				try {
					handler.process(task);
				} catch (RuntimeException e) {
					Logger.logException(e, Logger.LogLevel.ERROR);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
