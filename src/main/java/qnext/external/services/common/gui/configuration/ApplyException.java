package qnext.external.services.common.gui.configuration;

/**
 * The values of a configuration page cannot be applied; the message tells the user why.
 */
public class ApplyException extends Exception {

	public ApplyException(String message) {
		super(message);
	}

	public ApplyException(String message, Throwable cause) {
		super(message, cause);
	}
}
