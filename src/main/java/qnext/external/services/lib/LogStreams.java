package qnext.external.services.lib;

/**
 * The named debug streams of the service library.
 */
public final class LogStreams {

	/** The library's main trace stream: the service debug stream, null while debugging is off. */
	public static final String mainStream = ServiceDebug.stream;

	private LogStreams() {
	}
}
