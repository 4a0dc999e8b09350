package qnext.external.services.common.gui.configuration;

/**
 * A configuration page has something to tell the user before it is left; the message says what.
 */
public class AlertException extends Exception {

	public AlertException(String message) {
		super(message);
	}
}
