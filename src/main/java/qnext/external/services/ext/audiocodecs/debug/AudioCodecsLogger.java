package qnext.external.services.ext.audiocodecs.debug;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * The trace of the audio codecs: off unless the debug property "TraceAudioCodecs" is set.
 */
public final class AudioCodecsLogger {

	public static final boolean enabled = DebugLog.getBoolean("TraceAudioCodecs", false);

	private AudioCodecsLogger() {
	}

	public static void log(String message) {
		DebugLog.log(message, DebugLog.ErrorLevel.DEBUG, false);
	}
}
