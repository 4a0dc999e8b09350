package qnext.external.services.irc.core.command;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import qnext.external.services.irc.core.CoreMessageCodes;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcSession;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.core.IrcUtil;
import qnext.external.services.irc.core.dcc.DccSession;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.DccRequestHandler;

/**
 * The engine's own slash commands, at the end of every window's chain. A command it does not know
 * goes to the server as it is, the command word in upper case.
 */
public class CoreCommands extends CommandModule {
	/** The commands handled here, for completion. */
	public static final String[] NAMES = { "away", "clear", "close", "ctcp", "dcc", "invite", "join", "kick", "me", "mode",
			"msg", "newserver", "nick", "notice", "part", "query", "quit", "quote", "raw", "server", "topic", "whois" };

	public CoreCommands(IrcContext context) {
		super(context);
	}

	protected void handleCommand(IrcSession session, String command, String[] words, String[] args) {
		try {
			run(session, command, words, args);
		} catch (CommandException e) {
			session.report(format(CoreMessageCodes.COMMAND_ERROR, e.getMessage()));
		}
	}

	private void run(IrcSession session, String command, String[] words, String[] args) throws CommandException {
		IrcTarget target = (IrcTarget) session;
		if ("me".equals(command)) {
			requireArgs(command, words, 1);
			if (target.isStatus()) {
				throw new CommandException(text(CoreMessageCodes.INTERPRETOR_NOT_ON_CHANNEL));
			}
			target.act(args[1]);
			return;
		}
		if ("clear".equals(command)) {
			target.clear();
			return;
		}
		if ("close".equals(command)) {
			if (target instanceof IrcChannel) {
				((IrcChannel) target).leave();
			} else {
				target.close();
			}
			return;
		}
		IrcConnection connection = connectionOf(target);
		if ("server".equals(command) || "newserver".equals(command)) {
			server(target, connection, "newserver".equals(command), words);
			return;
		}
		if (connection == null) {
			throw new CommandException(text(target instanceof DccSession ? CoreMessageCodes.DCC_BAD_CONTEXT
					: CoreMessageCodes.INTERPRETOR_BAD_CONTEXT));
		}
		if ("join".equals(command)) {
			requireArgs(command, words, 1);
			connection.execute("JOIN " + args[1]);
		} else if ("part".equals(command)) {
			String channel = (words.length > 1 && IrcUtil.isChannel(words[1])) ? words[1] : target.getName();
			String reason = (words.length > 1 && IrcUtil.isChannel(words[1])) ? (args.length > 2 ? args[2] : "")
					: (args.length > 1 ? args[1] : "");
			if (!IrcUtil.isChannel(channel)) {
				throw new CommandException(text(CoreMessageCodes.INTERPRETOR_NOT_ON_CHANNEL));
			}
			connection.execute("PART " + channel + (reason.length() > 0 ? " :" + reason : ""));
		} else if ("msg".equals(command)) {
			requireArgs(command, words, 2);
			connection.sendMessage(words[1], args[2]);
			session.report("-> *" + words[1] + "* " + args[2]);
		} else if ("notice".equals(command)) {
			requireArgs(command, words, 2);
			connection.execute("NOTICE " + words[1] + " :" + args[2]);
			session.report("-> -" + words[1] + "- " + args[2]);
		} else if ("query".equals(command)) {
			requireArgs(command, words, 1);
			IrcTarget query = connection.openQuery(words[1]);
			if (args.length > 2) {
				query.say(args[2]);
			}
		} else if ("nick".equals(command)) {
			requireArgs(command, words, 1);
			connection.execute("NICK " + words[1]);
		} else if ("topic".equals(command)) {
			if (words.length > 1 && IrcUtil.isChannel(words[1])) {
				connection.execute("TOPIC " + words[1] + (args.length > 2 ? " :" + args[2] : ""));
			} else if (target instanceof IrcChannel) {
				connection.execute("TOPIC " + target.getName() + (args.length > 1 ? " :" + args[1] : ""));
			} else {
				throw new CommandException(text(CoreMessageCodes.INTERPRETOR_NOT_ON_CHANNEL));
			}
		} else if ("kick".equals(command)) {
			requireArgs(command, words, 1);
			if (IrcUtil.isChannel(words[1])) {
				requireArgs(command, words, 2);
				connection.execute("KICK " + words[1] + " " + words[2] + (args.length > 3 ? " :" + args[3] : ""));
			} else if (target instanceof IrcChannel) {
				connection.execute("KICK " + target.getName() + " " + words[1] + (args.length > 2 ? " :" + args[2] : ""));
			} else {
				throw new CommandException(text(CoreMessageCodes.INTERPRETOR_NOT_ON_CHANNEL));
			}
		} else if ("invite".equals(command)) {
			requireArgs(command, words, 1);
			connection.execute("INVITE " + words[1] + " " + (words.length > 2 ? words[2] : target.getName()));
		} else if ("ctcp".equals(command)) {
			requireArgs(command, words, 2);
			String request = "ping".equalsIgnoreCase(words[2]) ? "PING " + System.currentTimeMillis()
					: words[2].toUpperCase() + (args.length > 3 ? " " + args[3] : "");
			connection.sendMessage(words[1], "\u0001" + request + "\u0001");
		} else if ("dcc".equals(command)) {
			dcc(target, connection, words);
		} else if ("away".equals(command)) {
			connection.execute("AWAY" + (args.length > 1 ? " :" + args[1] : ""));
		} else if ("quit".equals(command)) {
			connection.quit(args.length > 1 ? args[1] : "");
		} else if ("raw".equals(command) || "quote".equals(command)) {
			requireArgs(command, words, 1);
			connection.execute(args[1]);
		} else if ("whois".equals(command)) {
			requireArgs(command, words, 1);
			connection.execute("WHOIS " + words[1]);
		} else if ("mode".equals(command) && words.length > 1 && (words[1].startsWith("+") || words[1].startsWith("-"))) {
			connection.execute("MODE " + (target instanceof IrcChannel ? target.getName() : target.getNickname()) + " " + args[1]);
		} else {
			connection.execute(command.toUpperCase() + (args.length > 1 ? " " + args[1] : ""));
		}
	}

	/** The server connection a window's commands go to: a DCC chat's comes from its owner. */
	private static IrcConnection connectionOf(IrcTarget target) {
		if (target instanceof DccSession) {
			return ((DccSession) target).getOwner().getIrcConnection();
		}
		return (target.getConnection() instanceof IrcConnection) ? (IrcConnection) target.getConnection() : null;
	}

	/**
	 * /server host [port] [password], or the long form that the client's settings send:
	 * /server host user realname channels port password encoding, each field URL-encoded.
	 * /newserver opens another connection, /server logs this one on again.
	 */
	private void server(IrcTarget target, IrcConnection connection, boolean additional, String[] words) throws CommandException {
		requireArgs(additional ? "newserver" : "server", words, 1);
		String host = decode(words[1]);
		String user = "", realName = "", channels = "", password = "", encoding = "";
		int port = 6667;
		try {
			if (words.length >= 8) {
				user = decode(words[2]);
				realName = decode(words[3]);
				channels = decode(words[4]);
				port = decode(words[5]).length() > 0 ? Integer.parseInt(decode(words[5])) : port;
				password = decode(words[6]);
				encoding = decode(words[7]);
			} else {
				if (words.length > 2) {
					port = Integer.parseInt(words[2]);
				}
				if (words.length > 3) {
					password = words[3];
				}
			}
		} catch (NumberFormatException e) {
			throw new CommandException(e.getMessage());
		}
		if (host.length() == 0) {
			throw new CommandException(text(CoreMessageCodes.SERVER_HOST_NAME_EMPTY));
		}
		if (connection != null && !additional) {
			connection.reconnect(host, port, password, connection.getNick(), user, realName, channels, encoding);
		} else {
			String nick = connection != null ? connection.getNick() : context.getProperty("nick");
			context.connect(host, port, password, nick, connection != null ? connection.getAlternateNick()
					: context.getProperty("alternatenick"), user, realName.length() > 0 ? realName
					: context.getProperty("name"), Boolean.valueOf(context.getProperty("invisible")).booleanValue(), channels, encoding);
		}
	}

	private static String decode(String word) {
		try {
			return URLDecoder.decode(word, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return word;
		} catch (IllegalArgumentException e) {
			return word;
		}
	}

	private static String rest(String[] words, int from) {
		StringBuffer b = new StringBuffer();
		for (int i = from; i < words.length; i++) {
			b.append(i > from ? " " : "").append(words[i]);
		}
		return b.toString();
	}

	/** /dcc chat nick, /dcc send nick [file]: through the client's DCC handler. */
	private void dcc(IrcTarget target, IrcConnection connection, String[] words) throws CommandException {
		requireArgs("dcc", words, 2);
		DccRequestHandler handler = context.getDccRequestHandler();
		if (handler == null) {
			throw new CommandException(text(CoreMessageCodes.DCC_BAD_CONTEXT));
		}
		if ("chat".equalsIgnoreCase(words[1])) {
			handler.openChat(connection, words[2]);
		} else if ("send".equalsIgnoreCase(words[1])) {
			handler.sendFiles(connection, words[2], words.length > 3 ? rest(words, 3) : "");
		} else {
			throw new CommandException(format(CoreMessageCodes.INTERPRETOR_UNKNOWN_DCC, words[1]));
		}
	}
}
