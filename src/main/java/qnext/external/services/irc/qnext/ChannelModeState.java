/*
 * Keeps a local copy of one channel's modes, key, user limit, ban list, invite list and topic
 * history. The constructor registers the object as a listener on the channel and loads the mode
 * string and topic. parseModes turns that mode string into flags, key and limit. After the setters
 * change those values, sendModes sends a /mode command for each one that differs from the stored
 * string. The listener callbacks keep the ban list, invite list and topic history current, and
 * getInvites uses a separate lock to pause while invite entries are arriving.
 */
package qnext.external.services.irc.qnext;

import java.util.Vector;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.irc.core.BansInvitesListListener;
import qnext.external.services.irc.core.ChannelListener;
import qnext.external.services.irc.core.IrcChannel;
import qnext.external.services.irc.core.IrcTarget;

/**
 * A state manager for channel modes. Sort of like a state machine.
 */
public class ChannelModeState extends IrcCommandSender implements ChannelListener, BansInvitesListListener {
	private IrcChannel channel;
	/**
	 * Raw mode string from the channel: the first space-separated token holds the letters and the
	 * later tokens hold their parameters, as in "+kl pw 10". The setters never change it, so
	 * sendModes compares the desired state against the string as last loaded.
	 */
	private String modes;
	private String channelName;
	private String topic;
	private boolean topicLocked = false;
	private boolean noExternal = false;
	private boolean inviteOnly = false;
	private boolean moderated = false;
	private boolean keyRequired = false;
	private boolean limitSet = false;
	private boolean privateChannel = false;
	private boolean secret = false;
	private String key = "";
	private String limit = "";
	private Vector bans;
	private Vector invites;
	private Vector topicHistory;
	private final Object lock = new Object();
	/**
	 * Guarded by lock rather than by this. While it is true, getInvites returns at once;
	 * invitesListAdd clears it and invitesListEnd sets it again.
	 */
	private boolean waiting = true;

	public ChannelModeState(IrcChannel channel) {
		this.channel = channel;
		this.channelName = channel.getName();
		this.bans = new Vector();
		this.invites = new Vector();
		this.topicHistory = new Vector();
		channel.addChannelListener(this);
		channel.addBansInvitesListListener(this);
		// Only the mode string and topic are loaded here; the flag fields stay false until
		// parseModes is called.
		loadChannelInfo();
	}

	public synchronized void loadChannelInfo() {
		this.modes = channel.getModes();
		this.topic = channel.getTopic();
		// A non-empty topic is appended only if it is not already in the history, while
		// topicChanged puts new topics at the front.
		if (topic.length() > 0 && !topicHistory.contains(topic)) {
			topicHistory.add(topic);
		}
	}

	@Override
	public IrcTarget getConnection() {
		return channel;
	}

	public synchronized boolean isTopicLocked() {
		return topicLocked;
	}

	public synchronized void setTopicLocked(boolean topicLocked) {
		this.topicLocked = topicLocked;
	}

	public synchronized boolean isNoExternal() {
		return noExternal;
	}

	public synchronized void setNoExternal(boolean noExternal) {
		this.noExternal = noExternal;
	}

	public synchronized boolean isInviteOnly() {
		return inviteOnly;
	}

	public synchronized void setInviteOnly(boolean inviteOnly) {
		this.inviteOnly = inviteOnly;
	}

	public synchronized boolean isModerated() {
		return moderated;
	}

	public synchronized void setModerated(boolean moderated) {
		this.moderated = moderated;
	}

	public synchronized boolean isKeyRequired() {
		return keyRequired;
	}

	public synchronized void setKeyRequired(boolean keyRequired) {
		this.keyRequired = keyRequired;
	}

	public synchronized boolean isLimitSet() {
		return limitSet;
	}

	public synchronized void setLimitSet(boolean limitSet) {
		this.limitSet = limitSet;
	}

	public synchronized boolean isPrivate() {
		return privateChannel;
	}

	public synchronized void setPrivate(boolean privateChannel) {
		this.privateChannel = privateChannel;
	}

	public synchronized boolean isSecret() {
		return secret;
	}

	public synchronized void setSecret(boolean secret) {
		this.secret = secret;
	}

	public synchronized String getKey() {
		return key;
	}

	public synchronized void setKey(String key) {
		this.key = key;
	}

	public synchronized String getLimit() {
		return limit;
	}

	public synchronized void setLimit(String limit) {
		// The limit is kept only if it parses to a positive int: "25" is stored as given, while
		// "0", "-3" or "abc" store an empty string. limitSet is left unchanged either way.
		try {
			int value = -1;
			value = Integer.parseInt(limit);
			if (0 >= value)
			{
				throw new NumberFormatException("The parsed int is negative or zero");
			}
		} catch (NumberFormatException e) {
			this.limit = "";
			return;
		}
		this.limit = limit;
	}

	public synchronized Vector getBans() {
		return bans;
	}

	public synchronized void setBans(Vector bans) {
		// Null empties the current vector in place; any other value replaces the reference, so the
		// caller's vector becomes the one that later callbacks change.
		if (null == bans) this.bans.clear();
		else this.bans = bans;
	}

	public Vector getInvites() {

		/**
		 * Wait until the list is completely gathered.
		 */
		synchronized (lock) {
			// When an invite entry has arrived since the list end, this waits up to one second for
			// invitesListEnd to notify and then resets the flag. Otherwise it returns the current
			// vector at once.
			if (waiting) {

				return invites;
			} else {
				try {
					lock.wait(1000);
					waiting = true;
				} catch (InterruptedException e) {
					ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
				}
				return invites;
			}
		}
	}

	public synchronized void setInvites(Vector invites) {
		if (null == invites) this.invites.clear();
		else this.invites = invites;
	}

	public synchronized Vector getTopicHistory() {
		return topicHistory;
	}

	/**
	 * Sets the topic history.
	 * @param topicHistory
	 */
	public synchronized void setTopicHistory(Vector topicHistory) {
		if (null == topicHistory) this.topicHistory.clear();
		else this.topicHistory = topicHistory;
	}

	/**
	 * Calls for an update of the banlist.
	 */
	public synchronized void requestBanList() {
		// The replies come back through bansListAdd, which adds each ban entry only once.
		channel.sendString("/mode " + channelName + " +b");
	}

	/**
	 * Calls for an update of the inviting list.
	 */
	public synchronized void requestInviteList() {
		channel.sendString("/mode " + channelName + " +I");
	}

	/**
	 * Parses the mode string and saves the states.
	 */
	public synchronized void parseModes() {

		inviteOnly = hasMode('i');
		moderated = hasMode('m');
		noExternal = hasMode('n');
		secret = hasMode('s');
		privateChannel = hasMode('p');
		topicLocked = hasMode('t');
		limitSet = hasMode('l');
		keyRequired = hasMode('k');

		// For "+lk 10 pw", 'l' comes at index 1 and 'k' at index 2, so firstKey is false and the
		// code reads key = "pw" and limit = "10". The parameters follow the order of the letters.
		if (keyRequired && limitSet) {

			//Determine which mode is first.
			boolean firstKey = modes.indexOf('k') < modes.indexOf('l');
			String[] parts = splitModes();
			if (firstKey) {
				key = parts[1];
				limit = parts[2];
			} else {
				key = parts[2];
				limit = parts[1];
			}
		} else if (keyRequired) {

			key = splitModes()[1];
		} else if (limitSet) {

			limit = splitModes()[1];
		}
	}

	public synchronized void sendModes() {
		applyModeFlag('i', inviteOnly);
		applyModeFlag('m', moderated);
		applyModeFlag('n', noExternal);
		applyModeFlag('t', topicLocked);
		applyModeFlag('p', privateChannel);
		applyModeFlag('s', secret);
		sendModeChange('k', keyRequired, key);
		sendModeChange('l', limitSet, limit);
	}

	private void applyModeFlag(char mode, boolean shouldBeSet) {
		sendModeChange(mode, shouldBeSet, "");
	}

	private void sendModeChange(char mode, boolean shouldBeSet, String parameter) {
		// A command is sent only when the desired value differs from the stored string. With modes
		// "+nt" and topicLocked true, nothing is sent for 't'; with inviteOnly true, "/mode
		// <channel> +i " is sent with a trailing space for the empty parameter.
		int flag = shouldBeSet ? '+' : '-';

		if ((shouldBeSet && !hasMode(mode)) ||
				(!shouldBeSet && hasMode(mode))) {
			channel.sendString("/mode " + channelName + ' ' + (char) flag + mode + ' ' + parameter);
		}
	}

	/**
	 * Searches only the mode letters, not the parameters that follow them.
	 */
	private boolean hasMode(char mode) {

		// Element 0 of the split is the letter token, so a parameter such as a key holding 'm'
		// does not count as a mode.
		return -1 != splitModes()[0].indexOf(mode);
	}

	private String[] splitModes() {
		return modes.split(" ");
	}

	public void reportReceived(String channel, IrcTarget target) {
	}

	public void messageReceived(String sender, String message, IrcTarget target) {
	}

	public void noticeReceived(String sender, String notice, IrcTarget target) {
	}

	public void action(String sender, String action, IrcTarget target) {
	}

	public void clear(IrcTarget target) {
	}

	public void nickSet(String[] nicks, String[] modes, IrcChannel theChan) {
	}

	public void nickJoin(String sender, String channelOrId, IrcChannel theChan) {
	}

	public void nickQuit(String sender, String reason, IrcChannel theChan) {
	}

	public void nickPart(String sender, String reason, IrcChannel theChan) {
	}

	public void nickKick(String sender, String recipient, String reason, IrcChannel theChan) {
	}

	public void modeApply(String sender, String mode, IrcChannel theChan) {
	}

	public void nickChanged(String before, String after, IrcChannel theChan) {
	}

	public synchronized void nickModeApply(String target, String mode, String setter, IrcChannel theChan) {
		// Only the exact strings "+b" and "-b" change the ban list; a target already present is
		// not added again.
		if ("+b".equals(mode)) {

			if (false == bans.contains(target)) bans.add(target);
		} else if ("-b".equals(mode)) {

			bans.remove(target);
		}
	}

	public void nickWhoisUpdated(String sender, String mode, IrcChannel theChan) {
	}

	public synchronized void topicChanged(String newTopic, String oldTopic, IrcChannel theChan) {
		// The history is kept most recent first: a repeated topic is removed and then put back at
		// index 0, so it appears only once.
		if (false == topicHistory.contains(newTopic)) {

			topicHistory.add(0, newTopic);
		} else {

			topicHistory.remove(newTopic);
			topicHistory.add(0, newTopic);
		}
}

	public void nickInvited(String sender, String reason, IrcChannel theChan) {
		// Invites are keyed by the sender string and added only once.
		if (false == invites.contains(sender)) {
			invites.add(sender);
		}
	}

	public synchronized void bansListAdd(String sender, String dateTime, IrcChannel theChan) {
		if (false == bans.contains(sender)) {
			bans.add(sender);
		}
	}

	public synchronized void bansListEnd(IrcChannel theChan) {
	}

	public synchronized void invitesListAdd(String sender, String dateTime, IrcChannel theChan) {
		if (false == invites.contains(sender)) {
			invites.add(sender);
		}

		// Clearing the flag makes the next getInvites call wait for the list end before it
		// returns.
		waiting = false;
	}

	public synchronized void invitesListEnd(IrcChannel theChan) {
		synchronized (lock) {
			// Resets the flag and wakes any getInvites call waiting on lock, so it can return the
			// gathered list before its one-second limit.
			waiting = true;
			lock.notifyAll();
		}
	}
}
