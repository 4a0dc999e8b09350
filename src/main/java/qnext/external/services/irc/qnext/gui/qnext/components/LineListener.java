package qnext.external.services.irc.qnext.gui.qnext.components;

/**
 * Hears the lines of a text of several lines pasted into a chat input line.
 */
public interface LineListener {
	void notifyLines(String[] lines);
}
