package qnext.external.services.irc.qnext.gui.qnext.notify;

/**
 * Hears the notify settings each time they are applied.
 */
public interface NotifyHandler {
	void settingsChanged(NotifyListener settings);
}
