package qnext.external.services.support.log;

import qnext.external.services.util.log.Logger;

/**
 * The video conference's logger; its calls and levels are {@link Logger}'s.
 */
public class Logger2 extends Logger {

	/** Carries the stack of the place where a warning was logged. */
	public static class TraceException extends Exception {
		public TraceException() {
			super("trace");
		}
	}
}
