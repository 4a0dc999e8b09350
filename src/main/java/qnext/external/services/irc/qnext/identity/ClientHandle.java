package qnext.external.services.irc.qnext.identity;

import qnext.external.services.irc.qnext.providers.ServersProvider;

/**
 * The account of the program an IRC client runs for, by its id; the default one stands for the
 * user without an account.
 */
public class ClientHandle implements ServersProvider {
	private static final ClientHandle DEFAULT = new ClientHandle(0);
	private final long handle;

	public ClientHandle(long handle) {
		this.handle = handle;
	}

	public static ClientHandle getDefault() {
		return DEFAULT;
	}

	public long getHandle() {
		return handle;
	}

	/** The name of the settings element of this account. */
	public String getKey() {
		return "client" + handle;
	}
}
