package qnext.external.services.irc.core;

/**
 * The user of a connection or DCC chat, by nick.
 */
public class IrcUser {
	private volatile String nick;

	public IrcUser(String nick) {
		this.nick = nick;
	}

	public String getNick() {
		return nick;
	}

	public String getNickname() {
		return nick;
	}

	void setNick(String nick) {
		this.nick = nick;
	}
}
