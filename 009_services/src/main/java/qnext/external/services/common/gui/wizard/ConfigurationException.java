package qnext.external.services.common.gui.wizard;

/**
 * A configuration page's values cannot be used; the message says why and is shown to the user.
 */
public class ConfigurationException extends Exception {

	public ConfigurationException(String message) {
		super(message);
	}
}
