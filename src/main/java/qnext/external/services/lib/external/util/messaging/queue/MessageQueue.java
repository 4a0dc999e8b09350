/*
 * Runs one daemon worker thread that takes messages off a shared list in arrival order and passes
 * each to the handler; enqueue, size, stop and the worker's next all lock this object. Messages
 * may be enqueued before start; they wait until the worker runs.
 */
package qnext.external.services.lib.external.util.messaging.queue;

import java.util.LinkedList;

import qnext.external.services.util.log.Logger;

/**
 * Hands queued messages, oldest first, to its handler on a thread of its own, between start() and
 * stop(); messages left at stop() are dropped.
 */
public class MessageQueue implements Runnable {

	private final String name;
	private final MessageHandler handler;
	private final LinkedList messages = new LinkedList();
	private Thread thread;

	public MessageQueue(String name, MessageHandler handler) {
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
		messages.clear();
		notifyAll();
	}

	public synchronized void enqueue(Object message) {
		messages.addLast(message);
		notifyAll();
	}

	public synchronized int size() {
		return messages.size();
	}

	private synchronized Object next() throws InterruptedException {
		// The worker waits only while it is still the queue's thread; after stop nulls the field,
		// notifyAll wakes it, and next returns null.
		while (Thread.currentThread() == thread && messages.isEmpty()) {
			wait();
		}
		return (Thread.currentThread() == thread) ? messages.removeFirst() : null;
	}

	public void run() {
		try {
			Object message;
			// A null message taken from the list also ends this loop, as stop does.
			while (null != (message = next())) {
				try {
					handler.onMessage(message);
				} catch (RuntimeException e) {
					Logger.logException(e, Logger.LogLevel.ERROR);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
