package qnext.external.services.irc.core;

/**
 * The output of one server connection: runs lines as the user's, and hides the replies of the
 * ISON and USERHOST requests that a module sends on its own while they are pending.
 */
public interface MessageSender {
	/** Runs the line as if the user typed it in the connection's status window. */
	void sendString(String line);

	void setIsonPending(boolean pending);

	void setUserhostPending(boolean pending);
}
