package qnext.external.services.lib;

/**
 * The names of the log channels of the service library, as passed to the logger's tagged calls.
 */
public final class LogChannels {

	/** The skin's string tables and resources. */
	public static final String SKIN = "Skin";

	private LogChannels() {
	}
}
