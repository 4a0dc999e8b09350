package qnext.external.services.lib.external.util.timeout.thread;

import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.timeout.handler.TimeoutHandler;

/**
 * Tells its handler when the given time has passed since start, unless it was disabled or stopped
 * before; it may be started again once it is no longer running.
 */
public class TimeoutThread implements Disposable {
	private final String name;

	private final long millis;

	private final TimeoutHandler handler;

	private Thread thread;

	public TimeoutThread(String name, long millis, TimeoutHandler handler) {
		this.name = name;
		this.millis = millis;
		this.handler = handler;
	}

	public synchronized boolean isRunning() {
		return null != thread;
	}

	public synchronized void start() {
		final Thread waiting = new Thread(name) {
			public void run() {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (TimeoutThread.this) {
					if (thread != this) {
						return;
					}
					thread = null;
				}
				handler.onTimeout(TimeoutThread.this);
			}
		};
		waiting.setDaemon(true);
		thread = waiting;
		waiting.start();
	}

	/** Ends the wait without telling the handler. */
	public synchronized void disable() {
		if (null != thread) {
			thread.interrupt();
			thread = null;
		}
	}

	public void stop() {
		disable();
	}

	public void dispose() {
		disable();
	}
}
