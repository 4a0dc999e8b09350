package qnext.external.services.irc.core.dcc;

/**
 * Hears a DCC chat, on the IRC thread.
 */
public interface DCCChatListener {
	/** The chat waits for the peer to connect. */
	void waitingIncoming(DCCChat chat);

	void started(DCCChat chat);

	void finished(DCCChat chat);
}
