package qnext.services.api;

/**
 * A service's end of UDP sessions, registered under a label with UDPAPI.registerClient.
 */
public interface UDPInterface
{
	/**
	 * Asked when a peer requests a session; false refuses it.
	 *
	 * @param enabled True when the requesting peer's node is enabled.
	 */
	public boolean acceptUser(boolean enabled);

	/**
	 * Reports a state change of a session: 1 when it is ready, negative values for failures.
	 */
	public void sessionCallback(int sessionId, int result);

	public void parseUDPData(int sessionId, byte[] data);

	public void sessionClosed(int sessionId);
}
