package qnext.external.services.irc.core.dcc;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.dcc.connection.DCCChatConnection;

/**
 * The window of a DCC chat, and its listeners.
 */
public class DCCChat extends DccSession {
	private final List chatListeners = new ArrayList();

	public DCCChat(IrcContext context, DCCChatConnection owner, String peerNick) {
		super(context, owner, peerNick);
	}

	public synchronized void addListener(DCCChatListener listener) {
		if (!chatListeners.contains(listener)) {
			chatListeners.add(listener);
		}
	}

	public synchronized void removeListener(DCCChatListener listener) {
		chatListeners.remove(listener);
	}

	private synchronized DCCChatListener[] chatListeners() {
		return (DCCChatListener[]) chatListeners.toArray(new DCCChatListener[chatListeners.size()]);
	}

	public void fireWaiting() {
		DCCChatListener[] list = chatListeners();
		for (int i = 0; i < list.length; i++) {
			list[i].waitingIncoming(this);
		}
	}

	public void fireStarted() {
		DCCChatListener[] list = chatListeners();
		for (int i = 0; i < list.length; i++) {
			list[i].started(this);
		}
	}

	public void fireFinished() {
		DCCChatListener[] list = chatListeners();
		for (int i = 0; i < list.length; i++) {
			list[i].finished(this);
		}
	}

	/** Ends the chat and closes its window. */
	public void leave() {
		getOwner().close();
		close();
	}

	/** A line from the peer: a message, or an action in \u0001ACTION ...\u0001. */
	public void lineReceived(String line) {
		if (line.startsWith("\u0001ACTION ")) {
			fireAction(getName(), line.substring(8, line.endsWith("\u0001") ? line.length() - 1 : line.length()));
		} else {
			fireMessage(getName(), line);
		}
	}
}
