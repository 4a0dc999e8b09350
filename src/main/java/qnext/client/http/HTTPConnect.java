package qnext.client.http;

import qnext.client.server.QNextServer;

/*****************************************************************************
 * Encapsulates a connected HTTP session to a non-Qnext user - providing simple
 * request and response APIs for use by Extensions.
 *****************************************************************************/
public class HTTPConnect
{
	protected HttpRequestHandler connection = null;
	/**
	 * request and response are built during field initialization, before the constructor assigns
	 * connection. They reach the handler through this wrapper only when they are called.
	 */
	public Request request = new Request(this);
	public Response response = new Response(this);

	/*************************************************************************
	 * Create a new HTTPConnect wrapper around a connected HttpRequestHandler
	 * object and its associated helper classes.
	 * @param connection The transmitting and receiving HttpRequestHandler
	 * that is currently connected to the HTTP client.
	 *************************************************************************/
	public HTTPConnect(HttpRequestHandler connection)
	{
		this.connection = connection;
	}


	/*************************************************************************
	 * Get the source UID of the connection.
	 *************************************************************************/
	public int getSourceUID()
	{
		return connection.getSourceUid();
	}


	/*************************************************************************
	 * Get the destination UID of the connection.
	 * @return Returns the HTTP session's Qnext relay connectionID.
	 *************************************************************************/	
	public int getDestinationUID()
	{
		return connection.getConnectionId();
	}
	
	
	/*************************************************************************
	 * Get the HTTP session id.
	 * @return Returns the Qnext relay sequence number for this HTTP session.
	 *************************************************************************/
	public int getSessionID()
	{
		return connection.getSequence();
	}


	/*************************************************************************
	 * Get the protocol name/version identifier for the HTTP session.
	 * @return A String in the format "HTTP/1.0" or "HTTP/1.1"
	 *************************************************************************/
	public String getProtocol()
	{
		return connection.getHttpVersion();
	}


	/*************************************************************************
	 * Get the web resource path requested by the client.
	 * @return The full relative resource path requested.
	 *************************************************************************/
	public String getResource()
	{
		return connection.getWebPath();
	}
	

	/*************************************************************************
	 * Validate this HTTP session to bridge it to some Qnext peer.
	 * @param sourceUid The UID of the origin peer.
	 * @param destinationUid The UID of the destination peer.
	 * @return Returns true if the source and destination UIDs are both valid
	 * and the current HTTP session has been validated with the Qnext relays.
	 *************************************************************************/
	public boolean registerIncomingConnection(int sourceUid, int destinationUid)
	{
		// Both checks run before the chained call below, which would throw NullPointerException on
		// a missing peer thread.
		if (connection.getApplication() == null)
			return false; //no application record available
		else if (connection.getPeerThread() == null)
			return false; //no network session available

		//create the actual connection
		return connection.getPeerThread().getAppContext().zoneManager.addChildConnect(connection,
			sourceUid, destinationUid);
	}


	/*************************************************************************
	 * Get the list of port numbers on which the current HTTP connection is
	 * being hosted: the standard HTTP port 80 when the server has a default
	 * session and is not in test mode, followed by the configured port.
	 * @return Returns an integer array containing the port numbers upon which
	 * this application is hosted by the QnextServer.
	 *************************************************************************/
	public int[] getListenerPorts()
	{
		int count = 1;
		// Port 80 is listed only when the server has a default session and test mode is off.
		boolean usingHttp = (connection.getPeerThread().getAppContext().hasDefaultSession() &&
			!QNextServer.isTestMode());
		// The array holds 1 or 2 ports. With a default session, test mode off and configured port
		// 8080 it is {80, 8080}; otherwise it is {8080}.
		if (usingHttp) count++; //standard HTTP port is 80
		int[] ports = new int[count];
		int index = 0;
		if (usingHttp) ports[index++] = 80; //standard HTTP port
		// The configured port is always the last entry. Unlike registerIncomingConnection, this
		// method does not check the peer thread for null.
		ports[index++] = connection.getPeerThread().getAppContext().getConfigStore().getPort();
		return ports;
	}


	/*************************************************************************
	 * Close an HTTP session, removing the client's ability to respond.
	 *************************************************************************/
	public void closeSession()
	{
		connection.removeValidation();
	}
}
