package qnext.external.services.base;

import qnext.external.services.debug.Debug;

/**
 * The debug stream of the services' skin support: its name when the debug property "LogContext"
 * is on, else null (and nothing is traced).
 */
public final class LogContext {

	public static final String getInstance = Debug.getBooleanProperty("LogContext", false) ? "LogContext" : null;

	private LogContext() {
	}
}
