package qnext.external.services.common.gui.configuration;

/**
 * A configuration page cannot be left for the next one; the message tells the user why.
 */
public class NextResultException extends Exception {

	public NextResultException(String message) {
		super(message);
	}

	public NextResultException(String message, Throwable cause) {
		super(message, cause);
	}
}
