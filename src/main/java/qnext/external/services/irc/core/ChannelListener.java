package qnext.external.services.irc.core;

/**
 * Hears what happens in a window of the engine (status, channel, query or DCC chat): its lines,
 * and for a channel its members, modes and topic. Called on the IRC thread.
 */
public interface ChannelListener {
	void reportReceived(String text, IrcTarget target);

	void messageReceived(String sender, String message, IrcTarget target);

	void noticeReceived(String sender, String notice, IrcTarget target);

	void action(String sender, String action, IrcTarget target);

	void clear(IrcTarget target);

	/** The members of the channel, each with its mode prefix ("@", "+" or ""). */
	void nickSet(String[] nicks, String[] modes, IrcChannel theChan);

	void nickJoin(String sender, String channelOrId, IrcChannel theChan);

	void nickQuit(String sender, String reason, IrcChannel theChan);

	void nickPart(String sender, String reason, IrcChannel theChan);

	void nickKick(String sender, String recipient, String reason, IrcChannel theChan);

	/** A change of the channel's own modes, such as "+nt" or "+k secret". */
	void modeApply(String sender, String mode, IrcChannel theChan);

	void nickChanged(String before, String after, IrcChannel theChan);

	/** A mode on a nick or mask (target), such as "+o" for nick or "+b" for a ban mask, set by setter. */
	void nickModeApply(String target, String mode, String setter, IrcChannel theChan);

	void nickWhoisUpdated(String sender, String mode, IrcChannel theChan);

	void topicChanged(String newTopic, String oldTopic, IrcChannel theChan);

	void nickInvited(String sender, String reason, IrcChannel theChan);
}
