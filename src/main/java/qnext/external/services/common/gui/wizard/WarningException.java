package qnext.external.services.common.gui.wizard;

/**
 * A configuration page has a warning for the user; the message is shown as the wizard's title.
 */
public class WarningException extends Exception {

	public WarningException(String message) {
		super(message);
	}
}
