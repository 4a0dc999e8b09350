package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A window of the engine: the status window of a server connection, a private conversation
 * (query) with a nick, a channel, or a DCC chat. Lines the user types into it run through
 * sendString; what happens in it reaches its ChannelListeners on the IRC thread.
 */
public class IrcTarget extends IrcSession {
	private String name;
	private final IrcEvent connection;
	private final List listeners = new ArrayList();

	public IrcTarget(IrcContext context, IrcEvent connection, String name) {
		super(context);
		this.connection = connection;
		this.name = name;
	}

	/** The channel or nick, or the server's name for a status window. */
	public String getName() {
		return name;
	}

	/** The nick of a private window changed. */
	void rename(String nick) {
		name = nick;
	}

	public IrcEvent getConnection() {
		return connection;
	}

	public IrcEvent getEvent() {
		return connection;
	}

	public IrcUser getUser() {
		return connection.getUser();
	}

	public IrcUser getLocalUser() {
		return getUser();
	}

	public String getNickname() {
		return connection.getNick();
	}

	/** True for the status window of a server connection. */
	public boolean isStatus() {
		return connection instanceof IrcConnection && ((IrcConnection) connection).getTarget() == this;
	}

	/** Runs a line the user typed, on the IRC thread; callable from any thread. */
	public void sendString(final String line) {
		ReflectionUtil.run(new Runnable() {
			public void run() {
				sendUserString(line);
			}
		});
	}

	public void say(String text) {
		if (isStatus()) {
			report(context.getText(CoreMessageCodes.INTERPRETOR_NOT_ON_CHANNEL));
			return;
		}
		connection.sendMessage(name, text);
		fireMessage(getNickname(), text);
	}

	/** Sends an action (/me) to the window's target. */
	public void act(String text) {
		if (isStatus()) {
			report(context.getText(CoreMessageCodes.INTERPRETOR_NOT_ON_CHANNEL));
			return;
		}
		connection.sendMessage(name, "\u0001ACTION " + text + "\u0001");
		fireAction(getNickname(), text);
	}

	public synchronized void addChannelListener(ChannelListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeChannelListener(ChannelListener listener) {
		listeners.remove(listener);
	}

	protected synchronized ChannelListener[] channelListeners() {
		return (ChannelListener[]) listeners.toArray(new ChannelListener[listeners.size()]);
	}

	public void report(String text) {
		ChannelListener[] list = channelListeners();
		for (int i = 0; i < list.length; i++) {
			list[i].reportReceived(text, this);
		}
	}

	protected void fireMessage(String sender, String text) {
		ChannelListener[] list = channelListeners();
		for (int i = 0; i < list.length; i++) {
			list[i].messageReceived(sender, text, this);
		}
	}

	protected void fireNotice(String sender, String text) {
		ChannelListener[] list = channelListeners();
		for (int i = 0; i < list.length; i++) {
			list[i].noticeReceived(sender, text, this);
		}
	}

	protected void fireAction(String sender, String text) {
		ChannelListener[] list = channelListeners();
		for (int i = 0; i < list.length; i++) {
			list[i].action(sender, text, this);
		}
	}

	/** Empties the window. */
	public void clear() {
		ChannelListener[] list = channelListeners();
		for (int i = 0; i < list.length; i++) {
			list[i].clear(this);
		}
	}

	/** Leaves the window: a channel is parted, any other window closes. */
	public void leave() {
		close();
	}

	/** Closes the window: it leaves the engine and the user's view. */
	public void close() {
		if (connection instanceof IrcConnection) {
			((IrcConnection) connection).removeTarget(this);
		}
		context.closed(this);
	}
}
