package qnext.external.services.common.gui.wizard;

/**
 * A configuration page whose input cannot be accepted; the message tells the user why.
 */
public class ConfigurationException extends Exception {

	public ConfigurationException(String message) {
		super(message);
	}
}
