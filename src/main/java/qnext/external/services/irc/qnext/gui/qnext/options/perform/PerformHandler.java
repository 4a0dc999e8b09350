package qnext.external.services.irc.qnext.gui.qnext.options.perform;

/**
 * Takes the perform settings each time they are read or changed.
 */
public interface PerformHandler {
	void setSettings(PerformSettings settings);
}
