package qnext.external.services.common.gui.settings;

/**
 * A settings page could not answer or apply its settings.
 */
public class SettingsException extends Exception
{
	public SettingsException(String message)
	{
		super(message);
	}
}
