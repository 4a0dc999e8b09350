package qnext.external.services.irc.core;

/**
 * Hears the ban (+b) and invite (+I) lists of a channel as the server sends them.
 */
public interface BansInvitesListListener {
	void bansListAdd(String sender, String dateTime, IrcChannel theChan);

	void bansListEnd(IrcChannel theChan);

	void invitesListAdd(String sender, String dateTime, IrcChannel theChan);

	void invitesListEnd(IrcChannel theChan);
}
