package qnext.external.services.debug.profile;

import qnext.external.services.util.log.Logger;

/**
 * Measures the time of the steps of a job and logs each step's time to a log location; a null
 * location is switched off.
 */
public class Profiler {

	private long start;
	private long last;

	/** Starts measuring at once when started is true. */
	public Profiler(boolean started) {
		if (started) {
			reset();
		}
	}

	private void reset() {
		start = System.currentTimeMillis();
		last = start;
	}

	public void start(String location, String text) {
		reset();
		Logger.logTo(location, text);
	}

	/** Logs the time since the previous mark, and starts the next step. */
	public void mark(String location, String text) {
		long now = System.currentTimeMillis();
		Logger.logTo(location, text + (now - last) + " ms");
		last = now;
	}

	public void record(String location, String text) {
		mark(location, text);
	}

	/** Logs the time since the start. */
	public void logElapsed(String location, String text) {
		Logger.logTo(location, text + (System.currentTimeMillis() - start) + " ms");
	}

	public void stop(String location, String text) {
		logElapsed(location, text);
	}

	public void finish(String location, String text) {
		logElapsed(location, text);
	}
}
