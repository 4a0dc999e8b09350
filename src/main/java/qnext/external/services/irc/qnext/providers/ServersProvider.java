package qnext.external.services.irc.qnext.providers;

/**
 * Whose server list a registry holds: the user's own, or a client's in the program.
 */
public interface ServersProvider {
	/** The id of the owner of the list; 0 for the user's own. */
	long getHandle();
}
