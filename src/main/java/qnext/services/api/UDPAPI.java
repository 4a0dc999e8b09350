/*
 * Passes a service's UDP requests straight to one UDPManager. It registers receive interfaces
 * under a label, opens and closes sessions by id, and sends bytes on a session. Registration and
 * session setup are synchronized on this object. The other calls are not, so they can run at the
 * same time as those and as each other.
 */
package qnext.services.api;

import qnext.client.server.UDPManager;

/*
    Publicised UDP API - intended for service applications.
*/
public class UDPAPI
{
	private UDPManager udpHandler                               = null;

	public UDPAPI(UDPManager udpHandler)
	{
		this.udpHandler                                         = udpHandler;
	}

	/**
	 * The label is the key that unregisterClient later uses to remove the same interface.
	 */
	public synchronized void registerClient(String label, UDPInterface udpInterface)
	{
		this.udpHandler.registerInterface(label, udpInterface);
	}
	public synchronized void unregisterClient(String label)
	{
		this.udpHandler.unregisterInterface(label);
	}
	/**
	 * Returns the id chosen by requestSession; every later session call takes that id.
	 */
	public synchronized int initializeSession(int nodeId, String key, boolean sessionReceiver)
	{
		int sessionId                                           = 0;
		
		sessionId                                               = this.udpHandler.requestSession(nodeId, key, sessionReceiver);
		
		return sessionId;
	}
	public boolean closeSession(int sessionId)
	{
		boolean success                                         = false;
		
		success                                                 = this.udpHandler.closeSession(sessionId);
		
		return success;
	}
	public boolean isInitiator(int sessionId)
	{
		boolean initiator                                       = false;
		
		initiator                                               = this.udpHandler.isValidId(sessionId);
		
		return initiator;
	}
	public boolean setSessionBufferSize(int sessionId, int bufferSize)
	{
		boolean success                                         = false;
		
		success                                                 = this.udpHandler.setRemotePort(sessionId, bufferSize);
		
		return success;
	}
	public boolean setSessionInterface(int sessionId, UDPInterface newInterface)
	{
		boolean success                                         = false;
		
		success                                                 = this.udpHandler.setInterface(sessionId, newInterface);
		
		return success;
	}
	/**
	 * The offset and length overloads send a slice of the array, and the others send the whole
	 * array. waitForReply is passed on only by the overloads that take it.
	 */
	public boolean broadcast(int sessionId, byte[] bytes, int offset, int length, boolean waitForReply)
	{
		boolean success                                         = false;
		
		success                                                 = this.udpHandler.sendData(sessionId, bytes, offset, length, waitForReply);
		
		return success;		
	}
	public boolean broadcast(int sessionId, byte[] bytes, int offset, int length)
	{
		boolean success                                         = false;
		
		success                                                 = this.udpHandler.sendData(sessionId, bytes, offset, length);
		
		return success;
	}	
	public boolean broadcast(int sessionId, byte[] bytes, boolean waitForReply)
	{
		boolean success                                         = false;

		success                                                 = this.udpHandler.sendData(sessionId, bytes, waitForReply);

		return success;		
	}
	public boolean broadcast(int sessionId, byte[] bytes)
	{
		boolean success                                         = false;

		success                                                 = this.udpHandler.sendData(sessionId, bytes);

		return success;
	}
}
