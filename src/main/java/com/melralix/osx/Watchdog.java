package com.melralix.osx;

/**
 * Runs beside the control queue, and hands the native views' pending callbacks to Java while the
 * queue runs.
 */
class Watchdog extends Thread {
	protected ControlQueue queue;

	Watchdog(ControlQueue queue, String name) {
		super(name);
		this.queue = queue;
		setDaemon(true);
	}

	public void run() {
		while (queue.isAlive()) {
			if (BrowserFactory.mozillaActive) {
				NativeMozillaLibrary.nextPendingMozillaCallback();
			}
			if (BrowserFactory.safariActive) {
				NativeMozillaLibrary.nextPendingSafariCallback();
			}
			try {
				Thread.sleep(ControlQueue.WAIT_TIME);
			} catch (InterruptedException ie) {
				return;
			}
		}
	}
}
