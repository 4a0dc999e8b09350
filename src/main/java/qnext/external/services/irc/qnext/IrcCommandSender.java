package qnext.external.services.irc.qnext;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.ReflectionUtil;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.core.dcc.DccSession;
import qnext.external.services.irc.qnext.text.IrcTextEscaper;

/**
 * A class that provides for sending IRC commands.
 */
public abstract class IrcCommandSender {

	public abstract IrcTarget getConnection();

	/**
	 * Gets the current nick.
	 */
	public synchronized String getNick() {
		return getConnection().getUser().getNick();
	}

	public synchronized void setNick(String newNick) {
		sendRaw(getConnection(), "/nick " + newNick);
	}

	/**
	 * Sets (+i) or clears (-i) the invisible user mode.
	 */
	public synchronized void setInvisible(boolean invisible) {
		String nick = getNick();
		// Cast back to char below so the sign, not its numeric code, goes into the command, e.g.
		// "/mode bob +i".
		int flag = invisible ? '+' : '-';
		sendRaw(getConnection(), "/mode " + nick + ' ' + (char) flag + 'i');
	}

	/**
	 * Sends a newserver to the client instance. The newserver command
	 * will attach an additional connection to the instance of the client.
	 */
	public synchronized void sendNewServer(final String newNetwork, final String server,
			final String port, final String password,
			final String username, final String realName,
			final String channels, final String newEncoding) {

		String encodedServer = IrcTextEscaper.escape(server);
		String encodedPort = IrcTextEscaper.escape(port);
		String encodedPassword = IrcTextEscaper.escape(password);
		String encodedName = IrcTextEscaper.escape(username);
		String encodedRealName = IrcTextEscaper.escape(realName);
		String encodedChannels = IrcTextEscaper.escape(channels);
		String encodedNewEncoding = IrcTextEscaper.escape(newEncoding);

		// The field order here is server, username, real name, channels, port, password, encoding,
		// which differs from the parameter order; newNetwork is not sent.
		String command = "/newserver " + encodedServer + ' ' + encodedName + ' ' + encodedRealName + ' ' +
				encodedChannels + ' ' + encodedPort + ' ' + encodedPassword + ' ' +
				encodedNewEncoding;

		sendRaw(getConnection(), command);
	}

	/**
	 * Sends a server to the client instance. The server command
	 * will attempt to login the original connection.
	 */
	public synchronized void sendServer(final String newNetwork, final String server,
			final String port, final String password,
			final String username, final String realName,
			final String channels, final String newEncoding) {

		// A DCC session is swapped for the target of its owner's IRC connection; if the owner has
		// none, the DCC session itself stays the target.
		IrcTarget connection = getConnection();

		//If this is a dcc connection, send command to the client
		//through the original connection instead.
		if (connection instanceof DccSession) {

			DccSession dcc = (DccSession) connection;
			IrcConnection ircConnection = dcc.getOwner().getIrcConnection();
			if (null != ircConnection) {
				connection = ircConnection.getTarget();
			}
		}

		// Returns without sending anything when there is no target.
		if (null == connection) {
			return;
		}

		String encodedServer = IrcTextEscaper.escape(server);
		String encodedPort = IrcTextEscaper.escape(port);
		String encodedPassword = IrcTextEscaper.escape(password);
		String encodedName = IrcTextEscaper.escape(username);
		String encodedRealName = IrcTextEscaper.escape(realName);
		String encodedChannels = IrcTextEscaper.escape(channels);
		String encodedNewEncoding = IrcTextEscaper.escape(newEncoding);

		// Same field order as the /newserver command.
		String command = "/server " + encodedServer + ' ' + encodedName + ' ' + encodedRealName + ' ' +
				encodedChannels + ' ' + encodedPort + ' ' + encodedPassword + ' ' +
				encodedNewEncoding;

		sendRaw(connection, command);
	}

	private static void sendRaw(final IrcTarget target, final String command) {
		// The command is delivered through sendString either by a direct call or by name through
		// ReflectionUtil, depending on isAvailable.
		if (ReflectionUtil.isAvailable()) {
			target.sendString(command);
	    } else {
	    	ReflectionUtil.invokeMethod(
	    			target,
	    			"sendString",
	    			new Object[] {command});
	    }
	}
}
