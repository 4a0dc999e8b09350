package qnext.external.services.irc.core;

/**
 * Hears every command and numeric reply that a server connection receives.
 */
public interface ReplyServerListener {
	/**
	 * @param id the prefix of the line (the sender)
	 * @param commandType the command or three digit reply
	 * @param args the parameters
	 * @return TRUE when the line is handled and is not to be shown
	 */
	Boolean replyReceived(String id, String commandType, String[] args, IrcConnection conn);
}
