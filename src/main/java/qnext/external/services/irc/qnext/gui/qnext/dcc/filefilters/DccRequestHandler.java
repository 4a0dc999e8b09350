package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters;

import qnext.external.services.irc.core.IrcEvent;

/**
 * Handles the DCC requests of an IRC client: offers that peers make, and the user's own /dcc
 * commands.
 */
public interface DccRequestHandler {
	/** A peer offers a file (DCC SEND). */
	void onFileOffer(IrcEvent caller, String senderNick, String fileName, Integer fileSize, String host, String port);

	/** A peer offers a chat (DCC CHAT). */
	void onChatOffer(IrcEvent caller, String senderNick, String host, String port);

	/** The user opens a chat with the nick (/dcc chat). */
	void openChat(IrcEvent caller, String nick);

	/** The user sends a file, or chooses files when filename is empty (/dcc send). */
	void sendFiles(IrcEvent caller, String receiverNick, String filename);
}
