package qnext.external.services.irc.qnext.core.session;

import java.util.Iterator;

import qnext.external.services.irc.qnext.core.server.ServerRegistry.ServerInfo;

/**
 * The servers an IRC session can connect to, in their groups.
 */
public interface SessionData {
	Iterator groupIterator();

	ServerInfo getServer(String name);

	ServerInfo findByHost(String host);
}
