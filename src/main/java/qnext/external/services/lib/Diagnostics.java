package qnext.external.services.lib;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * Names of the debug log streams of the service libraries. A stream is named in the debug
 * properties (DebugLog.getProperty); unnamed, it is null and nothing is logged to it.
 */
public class Diagnostics {
    public static final String debugChannel = DebugLog.getProperty("PyramidCalcLog", null);
    public static final String debugContext = DebugLog.getProperty("ImageIOLog", null);
    public static final String traceTarget = DebugLog.getProperty("ImageBufferTrace", null);
    public static final String debugLog = DebugLog.getProperty("PhotoSkinLog", null);
}
