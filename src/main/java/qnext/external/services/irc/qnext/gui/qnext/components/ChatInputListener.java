package qnext.external.services.irc.qnext.gui.qnext.components;

import java.awt.event.KeyListener;

/**
 * Hears the keys typed in a chat input line.
 */
public interface ChatInputListener extends KeyListener {
}
