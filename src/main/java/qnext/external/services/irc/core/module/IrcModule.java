package qnext.external.services.irc.core.module;

import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcEvent;
import qnext.external.services.irc.core.IrcSession;

/**
 * A part plugged into an IRC client: it hears each connection come and go, each connection that
 * completes its log on (onMessage) and signs off, and each new window, where it may register
 * commands. Called on the IRC thread.
 */
public abstract class IrcModule {
	protected final IrcContext context;
	protected final IrcContext.Application application;
	protected final IrcContext.Services services;

	protected IrcModule(IrcContext context) {
		this.context = context;
		this.application = context.getApplication();
		this.services = context.getServices();
	}

	/** A connection of the client, new or already there when the module is added. */
	public void attach(IrcEvent event) {
	}

	public void detach(IrcEvent event) {
	}

	/** The connection is logged on to its server. */
	public void onMessage(IrcEvent event) {
	}

	/** The connection lost its server. */
	public void onSignOff(IrcEvent event) {
	}

	/** A new window; welcomeBody is TRUE for the status window of a connection. */
	public void register(IrcSession session, Boolean welcomeBody) {
	}

	public void start() {
	}

	public void stop() {
	}
}
