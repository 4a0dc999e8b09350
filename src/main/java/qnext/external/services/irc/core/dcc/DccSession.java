package qnext.external.services.irc.core.dcc;

import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.core.dcc.connection.DCCChatConnection;

/**
 * A window of a DCC connection: what is typed goes to the peer directly, not through a server.
 */
public class DccSession extends IrcTarget {
	private final DCCChatConnection owner;

	public DccSession(IrcContext context, DCCChatConnection owner, String peerNick) {
		super(context, owner, peerNick);
		this.owner = owner;
	}

	/** The DCC connection, which knows the server connection the chat was offered through. */
	public DCCChatConnection getOwner() {
		return owner;
	}
}
