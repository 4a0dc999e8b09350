package qnext.external.services.irc.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.DccRequestHandler;
import qnext.external.services.util.logging.ErrorLogger;

/**
 * One connection to an IRC server (RFC 1459, 2812) over TCP: it logs on with PASS, NICK and USER
 * (trying the alternate nick when the nick is taken), answers PING, keeps its channels and
 * private windows, answers CTCP requests, hands DCC offers to the client's DCC handler, filters
 * ignored users, and tells the reply listeners of every line. Lines are read on the connection's
 * own thread and handled on the IRC thread.
 */
public class IrcConnection extends IrcEvent {
	public static final String VERSION = "Qnext IRC 1.0";

	private final IrcContext context;
	private final IrcUser user;
	private final IrcTarget status;
	private final Map channels = new LinkedHashMap();
	private final Map queries = new LinkedHashMap();
	private final List replyListeners = new ArrayList();
	private final Sender sender = new Sender();
	private String host;
	private int port;
	private String password;
	private String alternateNick;
	private String userName;
	private String realName;
	private boolean invisible;
	private String channelsToJoin;
	private String encoding;
	private String userModes = "";
	private String serverId = "";
	private Set ignored = new TreeSet(String.CASE_INSENSITIVE_ORDER);
	private boolean ignoreEnabled;
	private volatile Socket socket;
	private volatile OutputStream out;
	private volatile boolean connected;
	private boolean registered;
	private int nickTries;

	IrcConnection(IrcContext context, String host, int port, String password, String nick, String alternateNick,
			String userName, String realName, boolean invisible, String channels, String encoding) {
		this.context = context;
		this.user = new IrcUser(nick);
		configure(host, port, password, nick, alternateNick, userName, realName, invisible, channels, encoding);
		this.status = new IrcTarget(context, this, host);
	}

	private void configure(String host, int port, String password, String nick, String alternateNick, String userName,
			String realName, boolean invisible, String channels, String encoding) {
		this.host = host;
		this.port = port;
		this.password = password == null ? "" : password;
		this.user.setNick(nick);
		this.alternateNick = alternateNick == null ? "" : alternateNick;
		this.userName = (userName == null || userName.length() == 0) ? nick : userName;
		this.realName = (realName == null || realName.length() == 0) ? nick : realName;
		this.invisible = invisible;
		this.channelsToJoin = channels == null ? "" : channels;
		this.encoding = (encoding == null || encoding.length() == 0) ? "UTF-8" : encoding;
	}

	// IrcEvent

	public IrcUser getUser() {
		return user;
	}

	public String getName() {
		return realName;
	}

	public String getHost() {
		return host;
	}

	public String getServerName() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getAlternateNick() {
		return alternateNick;
	}

	public String getUserModes() {
		return userModes;
	}

	public boolean isInvisible() {
		return userModes.indexOf('i') >= 0 || (!registered && invisible);
	}

	public boolean isConnected() {
		return connected;
	}

	/** The address this machine talks to the server from, or null while not connected. */
	public InetAddress getLocalAddress() {
		Socket s = socket;
		return s == null ? null : s.getLocalAddress();
	}

	/** True once the server accepted the log on. */
	public boolean isRegistered() {
		return registered;
	}

	public void sendMessage(String nick, String text) {
		execute("PRIVMSG " + nick + " :" + text);
	}

	/** The status window. */
	public IrcTarget getTarget() {
		return status;
	}

	public MessageSender getSender() {
		return sender;
	}

	public IrcContext getContext() {
		return context;
	}

	/** Shows a line in the status window. */
	public void printMessage(String text) {
		status.report(text);
	}

	public synchronized IrcChannel getChannel(String name) {
		return (IrcChannel) channels.get(name.toLowerCase());
	}

	public synchronized IrcChannel[] getChannels() {
		return (IrcChannel[]) channels.values().toArray(new IrcChannel[channels.size()]);
	}

	/** The private window with the nick, opened when missing. */
	public IrcTarget openQuery(String nick) {
		IrcTarget query;
		synchronized (this) {
			query = (IrcTarget) queries.get(nick.toLowerCase());
		}
		if (query == null) {
			query = new IrcTarget(context, this, nick);
			synchronized (this) {
				queries.put(nick.toLowerCase(), query);
			}
			context.opened(query);
		}
		return query;
	}

	synchronized void removeTarget(IrcTarget target) {
		channels.values().remove(target);
		queries.values().remove(target);
	}

	public synchronized void addReplyListener(ReplyServerListener listener) {
		if (!replyListeners.contains(listener)) {
			replyListeners.add(listener);
		}
	}

	public synchronized void removeReplyListener(ReplyServerListener listener) {
		replyListeners.remove(listener);
	}

	// ignore

	/** Shares the set of ignored nicks and masks with the ignore list. */
	public synchronized void bindNicks(Set nicks) {
		ignored = nicks;
	}

	public synchronized void setIgnoreEnabled(boolean enabled) {
		ignoreEnabled = enabled;
	}

	public synchronized void markIgnored(String nick) {
		ignored.add(nick);
	}

	public synchronized void markUnignored(String nick) {
		ignored.remove(nick);
	}

	/** True when ignoring is on and a nick or mask of the list matches the sender. */
	public synchronized boolean isIgnored(String nick, String userHost) {
		if (!ignoreEnabled) {
			return false;
		}
		for (Iterator it = ignored.iterator(); it.hasNext();) {
			if (IrcUtil.matchesMask((String) it.next(), nick, userHost)) {
				return true;
			}
		}
		return false;
	}

	public boolean isNotifyListEnabled() {
		return context.isNotifyListEnabled();
	}

	public boolean isOnNotifyList(String nick) {
		return context.isOnNotifyList(nick);
	}

	// the socket

	void start() {
		context.opened(status);
		open();
	}

	private void open() {
		status.report(context.formatText(CoreMessageCodes.SERVER_CONNECTING, host + ":" + port));
		Thread reader = new Thread("IRC " + host) {
			public void run() {
				read();
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void read() {
		final Socket s = new Socket();
		try {
			if (host.length() == 0) {
				throw new IOException(context.getText(CoreMessageCodes.SERVER_HOST_NAME_EMPTY));
			}
			s.connect(new InetSocketAddress(host, port), 30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), encoding));
			ReflectionUtil.post(new Runnable() {
				public void run() {
					opened(s);
				}
			});
			String line;
			while ((line = in.readLine()) != null) {
				final String received = line;
				ReflectionUtil.post(new Runnable() {
					public void run() {
						handleLine(received);
					}
				});
			}
		} catch (final IOException e) {
			ReflectionUtil.post(new Runnable() {
				public void run() {
					if (socket == null || socket == s) {
						status.report(context.formatText(CoreMessageCodes.SERVER_UNABLE_TO_CONNECT, host + ": " + e.getMessage()));
					}
				}
			});
		}
		ReflectionUtil.post(new Runnable() {
			public void run() {
				lost(s);
			}
		});
	}

	private void opened(Socket s) {
		try {
			socket = s;
			out = s.getOutputStream();
			connected = true;
			registered = false;
			nickTries = 0;
			status.report(context.getText(CoreMessageCodes.SERVER_LOGIN));
			if (password.length() > 0) {
				execute("PASS " + password);
			}
			execute("NICK " + user.getNick());
			execute("USER " + userName + " " + (invisible ? "8" : "0") + " * :" + realName);
		} catch (IOException e) {
			ErrorLogger.log(e, ErrorLogger.LogLevel.WARNING);
		}
	}

	private void lost(Socket s) {
		if (socket != s) {
			return;
		}
		boolean wasRegistered = registered;
		connected = false;
		registered = false;
		socket = null;
		out = null;
		try {
			s.close();
		} catch (IOException e) {
		}
		status.report(context.getText(CoreMessageCodes.SERVER_DISCONNECTED));
		IrcChannel[] list = getChannels();
		for (int i = 0; i < list.length; i++) {
			list[i].setJoined(false);
		}
		if (wasRegistered) {
			context.signedOff(this);
		}
	}

	/** Sends a raw protocol line; does nothing while not connected. */
	public void execute(String line) {
		OutputStream o = out;
		if (o == null) {
			status.report(context.getText(CoreMessageCodes.SERVER_NOT_CONNECTED));
			return;
		}
		try {
			synchronized (o) {
				o.write((line + "\r\n").getBytes(encoding));
				o.flush();
			}
		} catch (IOException e) {
			status.report(context.formatText(CoreMessageCodes.SERVER_ERROR, e.getMessage()));
		}
	}

	/** Logs off with the reason and closes the connection and its windows stay. */
	public void quit(String reason) {
		if (connected) {
			status.report(context.getText(CoreMessageCodes.SERVER_DISCONNECTING));
			execute("QUIT :" + reason);
		}
		Socket s = socket;
		if (s != null) {
			try {
				s.shutdownOutput();
			} catch (IOException e) {
			}
		}
	}

	/** Logs off and connects again, to another server when one is given (/server). */
	public void reconnect(String newHost, int newPort, String newPassword, String nick, String newUserName,
			String newRealName, String channels, String newEncoding) {
		Socket s = socket;
		if (s != null) {
			quit("");
			lost(s);
		}
		configure(newHost.length() > 0 ? newHost : host, newPort > 0 ? newPort : port,
				newPassword.length() > 0 ? newPassword : password, nick.length() > 0 ? nick : user.getNick(), alternateNick,
				newUserName.length() > 0 ? newUserName : userName, newRealName.length() > 0 ? newRealName : realName,
				Boolean.valueOf(context.getProperty("invisible")).booleanValue(), channels,
				newEncoding.length() > 0 ? newEncoding : encoding);
		open();
	}

	/** Closes the connection and its windows for good. */
	public void close() {
		quit("");
		IrcChannel[] list = getChannels();
		for (int i = 0; i < list.length; i++) {
			list[i].close();
		}
		IrcTarget[] queryList;
		synchronized (this) {
			queryList = (IrcTarget[]) queries.values().toArray(new IrcTarget[queries.size()]);
		}
		for (int i = 0; i < queryList.length; i++) {
			queryList[i].close();
		}
		status.close();
		context.removed(this);
	}

	// the lines of the server

	void handleLine(String line) {
		IrcMessage message = IrcMessage.parse(line);
		if (message == null) {
			return;
		}
		String command = message.getCommand();
		if ("PING".equals(command)) {
			execute("PONG :" + message.getTrailing());
			return;
		}
		String from = message.getNick();
		String prefix = message.getPrefix();
		String userHost = prefix.indexOf('!') < 0 ? "" : prefix.substring(prefix.indexOf('!') + 1);
		boolean handled = false;
		ReplyServerListener[] listeners;
		synchronized (this) {
			listeners = (ReplyServerListener[]) replyListeners.toArray(new ReplyServerListener[replyListeners.size()]);
		}
		for (int i = 0; i < listeners.length; i++) {
			if (Boolean.TRUE.equals(listeners[i].replyReceived(prefix, command, message.getParams(), this))) {
				handled = true;
			}
		}
		if (handled) {
			return;
		}
		if (message.isNumeric()) {
			handleReply(message);
		} else if ("PRIVMSG".equals(command) || "NOTICE".equals(command)) {
			if (!isIgnored(from, userHost)) {
				handleText(message, from, userHost, "NOTICE".equals(command));
			}
		} else {
			handleCommand(message, from, userHost);
		}
	}

	private boolean isSelf(String nick) {
		return nick.equalsIgnoreCase(user.getNick());
	}

	private void handleReply(IrcMessage m) {
		int code = Integer.parseInt(m.getCommand());
		String[] p = m.getParams();
		IrcChannel channel = p.length > 1 ? getChannel(p[1]) : null;
		switch (code) {
		case 1:
			registered = true;
			user.setNick(m.getParam(0));
			serverId = m.getPrefix();
			status.report(m.getTrailing());
			if (invisible) {
				execute("MODE " + user.getNick() + " +i");
			}
			context.established(this);
			if (channelsToJoin.length() > 0) {
				execute("JOIN " + channelsToJoin);
			}
			return;
		case 221:
			userModes = m.getParam(1).replace("+", "");
			status.report(m.getParam(1));
			return;
		case 302:
		case 303:
			if (!(code == 303 ? sender.isonPending : sender.userhostPending)) {
				status.report(m.getTrailing());
			}
			return;
		case 324:
			if (channel != null) {
				channel.setModes(join(p, 2));
				fireModes(channel, m.getPrefix(), join(p, 2));
			}
			return;
		case 332:
			if (channel != null) {
				String old = channel.getTopic();
				channel.setTopic(m.getTrailing());
				ChannelListener[] list = channel.listeners();
				for (int i = 0; i < list.length; i++) {
					list[i].topicChanged(m.getTrailing(), old, channel);
				}
			}
			return;
		case 333:
			return;
		case 346:
		case 367:
			if (channel != null) {
				BansInvitesListListener[] list = channel.banListeners();
				String time = p.length > 4 ? new Date(Long.parseLong(p[4]) * 1000).toString() : "";
				for (int i = 0; i < list.length; i++) {
					if (code == 367) {
						list[i].bansListAdd(m.getParam(2), time, channel);
					} else {
						list[i].invitesListAdd(m.getParam(2), time, channel);
					}
				}
				channel.report(m.getParam(2) + " " + m.getParam(3));
			}
			return;
		case 347:
		case 368:
			if (channel != null) {
				BansInvitesListListener[] list = channel.banListeners();
				for (int i = 0; i < list.length; i++) {
					if (code == 368) {
						list[i].bansListEnd(channel);
					} else {
						list[i].invitesListEnd(channel);
					}
				}
			}
			return;
		case 353:
			channel = getChannel(m.getParam(2));
			if (channel != null) {
				channel.beginNames();
				String[] names = IrcUtil.split(m.getTrailing());
				for (int i = 0; i < names.length; i++) {
					int at = 0;
					while (at < names[i].length() && "@+%&~".indexOf(names[i].charAt(at)) >= 0) {
						at++;
					}
					String mark = names[i].substring(0, at).replace("~", "@").replace("&", "@").replace("%", "@");
					channel.putNick(names[i].substring(at), mark.indexOf('@') >= 0 ? (mark.indexOf('+') >= 0 ? "@+" : "@") : mark);
				}
			}
			return;
		case 366:
			if (channel != null) {
				channel.endNames();
				ChannelListener[] list = channel.listeners();
				String[] nicks = channel.getNicks();
				String[] modes = channel.getNickModes();
				for (int i = 0; i < list.length; i++) {
					list[i].nickSet(nicks, modes, channel);
				}
			}
			return;
		case 311:
			updateWhois(m.getParam(1), m.getParam(2) + "@" + m.getParam(3));
			status.report(m.getParam(1) + " " + m.getParam(2) + "@" + m.getParam(3) + " " + m.getTrailing());
			return;
		case 317:
			status.report(m.getParam(1) + " " + context.formatText(CoreMessageCodes.REPLY_IDLE, m.getParam(2)));
			return;
		case 432:
		case 433:
			if (!registered) {
				nickTries++;
				String next = (nickTries == 1 && alternateNick.length() > 0) ? alternateNick : user.getNick() + "_";
				user.setNick(next);
				execute("NICK " + next);
			}
			status.report(m.getTrailing());
			return;
		default:
			StringBuffer text = new StringBuffer();
			for (int i = 1; i < p.length; i++) {
				text.append(i > 1 ? " " : "").append(p[i]);
			}
			status.report(text.toString());
		}
	}

	private void updateWhois(String nick, String userHost) {
		IrcChannel[] list = getChannels();
		for (int i = 0; i < list.length; i++) {
			if (list[i].hasNick(nick)) {
				list[i].setUserInfo(nick, userHost);
				ChannelListener[] listeners = list[i].listeners();
				for (int j = 0; j < listeners.length; j++) {
					listeners[j].nickWhoisUpdated(nick, userHost, list[i]);
				}
			}
		}
	}

	private static String join(String[] words, int from) {
		StringBuffer b = new StringBuffer();
		for (int i = from; i < words.length; i++) {
			b.append(i > from ? " " : "").append(words[i]);
		}
		return b.toString();
	}

	private void handleText(IrcMessage m, String from, String userHost, boolean notice) {
		String to = m.getParam(0);
		String text = m.getTrailing();
		if (text.length() > 1 && text.charAt(0) == '\u0001') {
			String ctcp = text.substring(1, text.endsWith("\u0001") ? text.length() - 1 : text.length());
			handleCtcp(from, to, ctcp, notice);
			return;
		}
		if (from.indexOf('.') >= 0 && from.indexOf('!') < 0 && m.getPrefix().indexOf('@') < 0 && !IrcUtil.isChannel(to)) {
			status.report(text);
			return;
		}
		IrcTarget target;
		if (IrcUtil.isChannel(to)) {
			target = getChannel(to);
			if (target != null) {
				((IrcChannel) target).setUserInfo(from, userHost);
			}
		} else if (notice) {
			target = queryOrNull(from);
		} else {
			target = openQuery(from);
		}
		if (target == null) {
			target = status;
		}
		if (notice) {
			target.fireNotice(from, text);
		} else {
			target.fireMessage(from, text);
		}
	}

	private synchronized IrcTarget queryOrNull(String nick) {
		return (IrcTarget) queries.get(nick.toLowerCase());
	}

	private void handleCtcp(String from, String to, String ctcp, boolean reply) {
		int space = ctcp.indexOf(' ');
		String kind = (space < 0 ? ctcp : ctcp.substring(0, space)).toUpperCase();
		String rest = space < 0 ? "" : ctcp.substring(space + 1);
		if ("ACTION".equals(kind)) {
			IrcTarget target = IrcUtil.isChannel(to) ? getChannel(to) : openQuery(from);
			(target == null ? status : target).fireAction(from, rest);
		} else if (reply) {
			if ("PING".equals(kind)) {
				try {
					long seconds = (System.currentTimeMillis() - Long.parseLong(rest.trim())) / 1000;
					status.report(context.formatText(CoreMessageCodes.CTCP_PING_REPLY, from + " " + seconds));
				} catch (NumberFormatException e) {
					status.report(from + " " + ctcp);
				}
			} else {
				status.report(context.formatText(CoreMessageCodes.NOTICE_REPLY, from + " " + ctcp));
			}
		} else if ("DCC".equals(kind)) {
			handleDcc(from, IrcUtil.split(rest));
		} else {
			status.report(context.formatText(CoreMessageCodes.CTCP_PING, from + " " + kind));
			if ("VERSION".equals(kind)) {
				ctcpReply(from, "VERSION " + VERSION);
			} else if ("PING".equals(kind)) {
				ctcpReply(from, "PING " + rest);
			} else if ("TIME".equals(kind)) {
				ctcpReply(from, "TIME " + new Date());
			} else if ("CLIENTINFO".equals(kind)) {
				ctcpReply(from, "CLIENTINFO ACTION CLIENTINFO DCC PING TIME VERSION");
			}
		}
	}

	private void ctcpReply(String nick, String text) {
		execute("NOTICE " + nick + " :\u0001" + text + "\u0001");
	}

	/** DCC SEND name address port size, or DCC CHAT chat address port. */
	private void handleDcc(String from, String[] words) {
		DccRequestHandler handler = context.getDccRequestHandler();
		if (words.length < 4 || handler == null) {
			status.report(context.formatText(CoreMessageCodes.INTERPRETOR_UNKNOWN_DCC, from));
			return;
		}
		String kind = words[0].toUpperCase();
		String address = IrcUtil.toDotted(words[2]);
		if ("CHAT".equals(kind)) {
			status.report(context.formatText(CoreMessageCodes.DCC_CHAT_REQUEST, from));
			handler.onChatOffer(this, from, address, words[3]);
		} else if ("SEND".equals(kind) && words.length >= 5) {
			status.report(context.formatText(CoreMessageCodes.DCC_GET_REQUEST, from + " " + words[1]));
			Integer size;
			try {
				size = Integer.valueOf(words[4]);
			} catch (NumberFormatException e) {
				size = Integer.valueOf(0);
			}
			handler.onFileOffer(this, from, words[1], size, address, words[3]);
		} else {
			status.report(context.formatText(CoreMessageCodes.INTERPRETOR_UNKNOWN_DCC, from + " " + kind));
		}
	}

	private void handleCommand(IrcMessage m, String from, String userHost) {
		String command = m.getCommand();
		String[] p = m.getParams();
		if ("JOIN".equals(command)) {
			String name = m.getParam(0);
			IrcChannel channel = getChannel(name);
			if (isSelf(from)) {
				if (channel == null) {
					channel = new IrcChannel(context, this, name);
					synchronized (this) {
						channels.put(name.toLowerCase(), channel);
					}
					context.opened(channel);
				}
				channel.setJoined(true);
				execute("MODE " + name);
			}
			if (channel != null) {
				channel.putNick(from, "");
				channel.setUserInfo(from, userHost);
				ChannelListener[] list = channel.listeners();
				for (int i = 0; i < list.length; i++) {
					list[i].nickJoin(from, name, channel);
				}
			}
		} else if ("PART".equals(command)) {
			IrcChannel channel = getChannel(m.getParam(0));
			if (channel != null) {
				channel.removeNick(from);
				ChannelListener[] list = channel.listeners();
				for (int i = 0; i < list.length; i++) {
					list[i].nickPart(from, p.length > 1 ? m.getTrailing() : "", channel);
				}
				if (isSelf(from)) {
					channel.setJoined(false);
					channel.close();
				}
			}
		} else if ("KICK".equals(command)) {
			IrcChannel channel = getChannel(m.getParam(0));
			if (channel != null) {
				String victim = m.getParam(1);
				channel.removeNick(victim);
				ChannelListener[] list = channel.listeners();
				for (int i = 0; i < list.length; i++) {
					list[i].nickKick(from, victim, p.length > 2 ? m.getTrailing() : "", channel);
				}
				if (isSelf(victim)) {
					channel.setJoined(false);
				}
			}
		} else if ("QUIT".equals(command)) {
			IrcChannel[] list = getChannels();
			for (int i = 0; i < list.length; i++) {
				if (list[i].removeNick(from)) {
					ChannelListener[] listeners = list[i].listeners();
					for (int j = 0; j < listeners.length; j++) {
						listeners[j].nickQuit(from, m.getTrailing(), list[i]);
					}
				}
			}
		} else if ("NICK".equals(command)) {
			String after = m.getParam(0);
			if (isSelf(from)) {
				user.setNick(after);
				status.report(from + " -> " + after);
			}
			IrcChannel[] list = getChannels();
			for (int i = 0; i < list.length; i++) {
				if (list[i].hasNick(from)) {
					list[i].renameNick(from, after);
					ChannelListener[] listeners = list[i].listeners();
					for (int j = 0; j < listeners.length; j++) {
						listeners[j].nickChanged(from, after, list[i]);
					}
				}
			}
			IrcTarget query;
			synchronized (this) {
				query = (IrcTarget) queries.remove(from.toLowerCase());
				if (query != null) {
					query.rename(after);
					queries.put(after.toLowerCase(), query);
				}
			}
			if (query != null) {
				query.report(from + " -> " + after);
			}
		} else if ("MODE".equals(command)) {
			IrcChannel channel = getChannel(m.getParam(0));
			if (channel != null) {
				applyModes(channel, from, p);
			} else if (isSelf(m.getParam(0))) {
				String change = m.getParam(1);
				boolean add = true;
				for (int i = 0; i < change.length(); i++) {
					char c = change.charAt(i);
					if (c == '+' || c == '-') {
						add = c == '+';
					} else if (add && userModes.indexOf(c) < 0) {
						userModes += c;
					} else if (!add) {
						userModes = userModes.replace(String.valueOf(c), "");
					}
				}
				status.report(from + " MODE " + change);
			}
		} else if ("TOPIC".equals(command)) {
			IrcChannel channel = getChannel(m.getParam(0));
			if (channel != null) {
				String old = channel.getTopic();
				channel.setTopic(m.getTrailing());
				ChannelListener[] list = channel.listeners();
				for (int i = 0; i < list.length; i++) {
					list[i].topicChanged(m.getTrailing(), old, channel);
				}
			}
		} else if ("INVITE".equals(command)) {
			String name = m.getTrailing();
			IrcChannel channel = getChannel(name);
			status.report(from + " INVITE " + name);
			if (channel != null) {
				ChannelListener[] list = channel.listeners();
				for (int i = 0; i < list.length; i++) {
					list[i].nickInvited(from, name, channel);
				}
			}
		} else if ("ERROR".equals(command)) {
			status.report(context.formatText(CoreMessageCodes.SERVER_ERROR, m.getTrailing()));
		} else {
			status.report(m.getTrailing());
		}
	}

	/** Applies a channel MODE change: member prefixes (o, v), list modes (b, I, e) and the channel's own modes. */
	private void applyModes(IrcChannel channel, String from, String[] p) {
		String change = p.length > 1 ? p[1] : "";
		int arg = 2;
		boolean add = true;
		boolean changed = false;
		String[] parts = IrcUtil.split(channel.getModes());
		StringBuffer letters = new StringBuffer(parts.length > 0 ? parts[0].replace("+", "") : "");
		Map values = new LinkedHashMap();
		for (int i = 0, next = 1; i < letters.length(); i++) {
			char c = letters.charAt(i);
			if ((c == 'k' || c == 'l') && next < parts.length) {
				values.put(Character.valueOf(c), parts[next++]);
			}
		}
		ChannelListener[] list = channel.listeners();
		for (int i = 0; i < change.length(); i++) {
			char c = change.charAt(i);
			if (c == '+' || c == '-') {
				add = c == '+';
			} else if ("ovhbIe".indexOf(c) >= 0) {
				String target = arg < p.length ? p[arg++] : "";
				if (c == 'o' || c == 'h') {
					channel.changePrefix(target, '@', add);
				} else if (c == 'v') {
					channel.changePrefix(target, '+', add);
				}
				for (int j = 0; j < list.length; j++) {
					list[j].nickModeApply(target, (add ? "+" : "-") + c, from, channel);
				}
			} else {
				changed = true;
				int at = letters.indexOf(String.valueOf(c));
				if (at >= 0) {
					letters.deleteCharAt(at);
				}
				values.remove(Character.valueOf(c));
				String value = (c == 'k' || (c == 'l' && add)) && arg < p.length ? p[arg++] : "";
				if (add) {
					letters.append(c);
					if (value.length() > 0) {
						values.put(Character.valueOf(c), value);
					}
				}
			}
		}
		if (changed) {
			StringBuffer modes = new StringBuffer(letters.length() > 0 ? "+" + letters : "");
			for (int i = 0; i < letters.length(); i++) {
				Object value = values.get(Character.valueOf(letters.charAt(i)));
				if (value != null) {
					modes.append(' ').append(value);
				}
			}
			channel.setModes(modes.toString());
			fireModes(channel, from, join(p, 1));
		}
	}

	private void fireModes(IrcChannel channel, String from, String modes) {
		ChannelListener[] list = channel.listeners();
		for (int i = 0; i < list.length; i++) {
			list[i].modeApply(from, modes, channel);
		}
	}

	/** The connection's output: user lines run in the status window. */
	private class Sender implements MessageSender {
		volatile boolean isonPending;
		volatile boolean userhostPending;

		public void sendString(String line) {
			status.sendString(line);
		}

		public void setIsonPending(boolean pending) {
			isonPending = pending;
		}

		public void setUserhostPending(boolean pending) {
			userhostPending = pending;
		}
	}
}
