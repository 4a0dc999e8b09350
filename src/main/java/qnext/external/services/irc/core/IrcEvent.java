package qnext.external.services.irc.core;

/**
 * One end point of the engine the user talks through: a server connection or a DCC chat.
 */
public abstract class IrcEvent {

	/** The user of this end point. */
	public abstract IrcUser getUser();

	/** The user's nick. */
	public String getNick() {
		return getUser().getNick();
	}

	public String getNickname() {
		return getNick();
	}

	/** The user's real name. */
	public abstract String getName();

	/** The host the end point is connected to. */
	public abstract String getHost();

	/** The name the end point goes by: the server as the user named it. */
	public abstract String getServerName();

	/** Sends text to a nick or channel (a CTCP request when it is wrapped in \u0001). */
	public abstract void sendMessage(String nick, String text);
}
