/*
 * Keeps a channel window's member list in step with the channel. Join, part, quit, kick, nick and
 * mode events go first to the chat view's own handler, and then the member is removed, re-added at
 * its sorted place, or both. The list entries holds the order, and each insert or removal is
 * repeated at the same index in the nick list and in the input line's word list. The methods lock
 * on the window, so entries and the nick list stay alike, index for index.
 */
package qnext.external.services.irc.qnext.gui;

import com.zalrelix.skin.InstanceList;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcTarget;

/**
 * The window of a channel: a chat view with the channel's nick list, kept in order (operators,
 * then voiced users, then the others, each by nick).
 */
public class ClientContext extends ChatView {

	/** Makes the list the nick list shows its nicks in. */
	public interface ListFactory {
		InstanceList createList();
	}

	/** A member of the channel as the nick list shows it. */
	public static class NickEntry {
		public final String nick;
		public String info = "";
		private String prefix;

		NickEntry(String nick, String prefix) {
			this.nick = nick;
			this.prefix = prefix;
		}

		public String getPrefix() {
			return prefix;
		}

		/**
		 * Nicks match regardless of case, and the prefix is ignored, so a bare entry with an empty
		 * prefix finds a member whatever its mode; hashCode lower-cases for the same reason.
		 */
		public boolean equals(Object other) {
			return other instanceof NickEntry && ((NickEntry) other).nick.equalsIgnoreCase(nick);
		}

		public int hashCode() {
			return nick.toLowerCase().hashCode();
		}

		public String toString() {
			return prefix + nick;
		}

		/**
		 * Operators (@ anywhere in the prefix) rank 0, voiced (+) 1, all others 2; a prefix
		 * holding both @ and + ranks 0.
		 */
		int rank() {
			return prefix.indexOf('@') >= 0 ? 0 : prefix.indexOf('+') >= 0 ? 1 : 2;
		}
	}

	public final ListFactory factory;
	public final ChatContext settings;
	private final NickList nickList;
	/**
	 * NickEntry values sorted by rank, then by nick without case; index i here is row i of
	 * nickList.
	 */
	private final List entries = new ArrayList();

	ClientContext(ChatContext context, IrcTarget target, int id) {
		super(context, target, id);
		this.settings = context;
		this.factory = new ListFactory() {
			public InstanceList createList() {
				return getNickList();
			}
		};
		this.nickList = new NickList(this);
	}

	/** Starts with the members the channel has already. */
	void start() {
		super.start();
		IrcChannel channel = (IrcChannel) target;
		// target must be an IrcChannel, and modes holds the prefix of the nick at the same index.
		nickSet(channel.getNicks(), channel.getNickModes(), channel);
	}

	public IrcChannel getConnection() {
		return (IrcChannel) target;
	}

	/** The nicks in the order the list shows them. */
	public synchronized String[] getNicks() {
		String[] nicks = new String[entries.size()];
		for (int i = 0; i < nicks.length; i++) {
			nicks[i] = entries.get(i).toString();
		}
		return nicks;
	}

	private synchronized int position(NickEntry entry) {
		int i = 0;
		while (i < entries.size()) {
			NickEntry other = (NickEntry) entries.get(i);
			if (other.rank() > entry.rank() || other.rank() == entry.rank() && other.nick.compareToIgnoreCase(entry.nick) > 0) {
				break;
			}
			i++;
		}
		return i;
	}

	private synchronized void add(String nick, String prefix) {
		NickEntry entry = new NickEntry(nick, prefix);
		// info is read from the channel when the member is added.
		entry.info = ((IrcChannel) target).getUserInfo(nick);
		int pos = position(entry);
		entries.add(pos, entry);
		nickList.addNick(entry, pos);
		getInput().addWord(nick);
	}

	private synchronized void remove(String nick) {
		// Only the first match goes; a nick not in the list changes nothing.
		int index = entries.indexOf(new NickEntry(nick, ""));
		if (index >= 0) {
			entries.remove(index);
			nickList.removeNick(index);
			getInput().removeWord(nick);
		}
	}

	public void close() {
		nickList.destroy();
		super.close();
	}

	public synchronized void nickSet(String[] nicks, String[] modes, IrcChannel theChan) {
		// Both lists are emptied first so a second call replaces the members; modes must have at
		// least as many items as nicks.
		entries.clear();
		nickList.clearNicks();
		for (int i = 0; i < nicks.length; i++) {
			add(nicks[i], modes[i]);
		}
	}

	public synchronized void nickJoin(String sender, String channelOrId, IrcChannel theChan) {
		super.nickJoin(sender, channelOrId, theChan);
		// Removing first keeps an already listed nick from showing twice; a joining member has no
		// prefix.
		remove(sender);
		add(sender, "");
	}

	public synchronized void nickQuit(String sender, String reason, IrcChannel theChan) {
		super.nickQuit(sender, reason, theChan);
		remove(sender);
	}

	public synchronized void nickPart(String sender, String reason, IrcChannel theChan) {
		super.nickPart(sender, reason, theChan);
		remove(sender);
	}

	public synchronized void nickKick(String sender, String recipient, String reason, IrcChannel theChan) {
		super.nickKick(sender, recipient, reason, theChan);
		remove(recipient);
	}

	public synchronized void nickChanged(String before, String after, IrcChannel theChan) {
		super.nickChanged(before, after, theChan);
		remove(before);
		// The new nick takes the prefix the channel now holds for it.
		add(after, theChan.getPrefix(after));
	}

	public synchronized void nickModeApply(String target, String mode, String setter, IrcChannel theChan) {
		super.nickModeApply(target, mode, setter, theChan);
		// A mode ending in o, v or h can change the member's prefix, so the entry is rebuilt to
		// move to its new rank; other modes leave the list alone.
		if (mode.endsWith("o") || mode.endsWith("v") || mode.endsWith("h")) {
			remove(target);
			add(target, theChan.getPrefix(target));
		}
	}

	public synchronized void nickWhoisUpdated(String sender, String mode, IrcChannel theChan) {
		// Only the info changes, so the entry keeps its place and its row is just redrawn.
		int index = entries.indexOf(new NickEntry(sender, ""));
		if (index >= 0) {
			NickEntry entry = (NickEntry) entries.get(index);
			entry.info = mode;
			nickList.refreshNick(entry);
		}
	}
}
