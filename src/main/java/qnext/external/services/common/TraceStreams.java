package qnext.external.services.common;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * The debug streams of the file transfer bridge: the trace of its events and the record of the
 * files it watches. Each is named when its debug property is on, else null (and nothing is
 * traced); init() opens the named ones as log files.
 */
public final class TraceStreams
{
	public static final String traceStream = DebugLog.getBoolean("FileTransferTrace", false) ? "FileTransferTrace" : null;
	public static final String registryStream = DebugLog.getBoolean("FileTransferRegistry", false) ? "FileTransferRegistry" : null;

	private TraceStreams()
	{
	}

	public static synchronized void init()
	{
		if (null != traceStream)
			DebugLog.openLog(traceStream, "./services/KDbg_" + traceStream + ".log", 0);
		if (null != registryStream)
			DebugLog.openLog(registryStream, "./services/KDbg_" + registryStream + ".log", 0);
	}
}
