package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A channel the user is on: its members with their mode prefixes ("@" operator, "+" voice), its
 * modes and its topic, kept from what the server says.
 */
public class IrcChannel extends IrcTarget {
	/** lower-case nick to {nick, prefix} */
	private final Map members = new LinkedHashMap();
	private final Map userInfo = new LinkedHashMap();
	private final List banListeners = new ArrayList();
	private String modes = "";
	private String topic = "";
	private boolean namesComplete = true;
	private boolean joined = true;

	public IrcChannel(IrcContext context, IrcConnection connection, String name) {
		super(context, connection, name);
	}

	public IrcConnection getIrcConnection() {
		return (IrcConnection) getConnection();
	}

	/** The mode string, letters first then their parameters, such as "+ntk secret". */
	public synchronized String getModes() {
		return modes;
	}

	synchronized void setModes(String modes) {
		this.modes = modes;
	}

	public synchronized String getTopic() {
		return topic;
	}

	synchronized void setTopic(String topic) {
		this.topic = topic;
	}

	/** What the channel is about: its topic. */
	public String getDescription() {
		return getTopic();
	}

	/** user@host of the member as last seen, or "". */
	public synchronized String getUserInfo(String nick) {
		String info = (String) userInfo.get(nick.toLowerCase());
		return info == null ? "" : info;
	}

	synchronized void setUserInfo(String nick, String info) {
		if (info.length() > 0) {
			userInfo.put(nick.toLowerCase(), info);
		}
	}

	public synchronized boolean isOperator(String nick) {
		return getPrefix(nick).indexOf('@') >= 0;
	}

	public synchronized boolean hasNick(String nick) {
		return members.containsKey(nick.toLowerCase());
	}

	/** The member's mode prefix, "" for none or a nick not on the channel. */
	public synchronized String getPrefix(String nick) {
		String[] member = (String[]) members.get(nick.toLowerCase());
		return member == null ? "" : member[1];
	}

	public synchronized String[] getNicks() {
		String[] nicks = new String[members.size()];
		int i = 0;
		for (Iterator it = members.values().iterator(); it.hasNext();) {
			nicks[i++] = ((String[]) it.next())[0];
		}
		return nicks;
	}

	public synchronized String[] getNickModes() {
		String[] prefixes = new String[members.size()];
		int i = 0;
		for (Iterator it = members.values().iterator(); it.hasNext();) {
			prefixes[i++] = ((String[]) it.next())[1];
		}
		return prefixes;
	}

	synchronized void putNick(String nick, String prefix) {
		members.put(nick.toLowerCase(), new String[] { nick, prefix });
	}

	synchronized boolean removeNick(String nick) {
		userInfo.remove(nick.toLowerCase());
		return members.remove(nick.toLowerCase()) != null;
	}

	synchronized void renameNick(String before, String after) {
		String prefix = getPrefix(before);
		String info = getUserInfo(before);
		removeNick(before);
		putNick(after, prefix);
		setUserInfo(after, info);
	}

	/** Adds or takes a prefix character from the member's prefix, keeping '@' before '+'. */
	synchronized void changePrefix(String nick, char mark, boolean add) {
		String prefix = getPrefix(nick).replace(String.valueOf(mark), "");
		if (add) {
			prefix = (mark == '@') ? "@" + prefix : prefix + mark;
		}
		String[] member = (String[]) members.get(nick.toLowerCase());
		if (member != null) {
			member[1] = prefix;
		}
	}

	/** Starts a new member list from a NAMES reply, unless one is being read. */
	synchronized void beginNames() {
		if (namesComplete) {
			members.clear();
			namesComplete = false;
		}
	}

	synchronized void endNames() {
		namesComplete = true;
	}

	public boolean isJoined() {
		return joined;
	}

	void setJoined(boolean joined) {
		this.joined = joined;
	}

	/** Leaves the channel (PART); the window closes when the server confirms. */
	public void leave() {
		if (joined) {
			getIrcConnection().execute("PART " + getName());
		} else {
			close();
		}
	}

	public synchronized void addBansInvitesListListener(BansInvitesListListener listener) {
		if (!banListeners.contains(listener)) {
			banListeners.add(listener);
		}
	}

	synchronized BansInvitesListListener[] banListeners() {
		return (BansInvitesListListener[]) banListeners.toArray(new BansInvitesListListener[banListeners.size()]);
	}

	ChannelListener[] listeners() {
		return channelListeners();
	}
}
