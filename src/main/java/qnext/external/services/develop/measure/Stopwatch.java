package qnext.external.services.develop.measure;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Measures the time a piece of work takes and logs it to a named debug stream.
 */
public class Stopwatch {

	private long start;

	public Stopwatch(boolean started) {
		if (started) {
			start();
		}
	}

	public void start() {
		start = System.currentTimeMillis();
	}

	public long getElapsed() {
		return System.currentTimeMillis() - start;
	}

	/** Logs the message with the time elapsed since the start, in milliseconds. */
	public void logElapsed(String streamName, String message) {
		DebugLog.printToNamedStreamDefault(streamName, message + " (" + getElapsed() + " ms)");
	}
}
