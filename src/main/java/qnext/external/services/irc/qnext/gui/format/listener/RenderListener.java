package qnext.external.services.irc.qnext.gui.format.listener;

/**
 * Hears each line a message renderer shows.
 */
public interface RenderListener {
	void lineRendered(String text);
}
