package qnext.external.services.lib;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * The debug stream of the service library: its name when the debug property "ServiceDebug" is
 * on, else null (and nothing is traced).
 */
public class ServiceDebug {

	public static final String stream = DebugLog.getBoolean("ServiceDebug", false) ? "ServiceDebug" : null;
}
