package qnext.external.services.common.gui.panel;

/**
 * Tells that a configuration page is not complete; the message says what is missing.
 */
public class ConfigException extends Exception {

	public ConfigException(String message) {
		super(message);
	}
}
