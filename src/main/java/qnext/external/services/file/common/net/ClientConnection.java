package qnext.external.services.file.common.net;

import qnext.external.services.file.common.data.message.KFSTransferData;

/**
 * Receives the replies that arrive for the packet it was registered under.
 */
public interface ClientConnection
{
	/**
	 * Handles one reply; true when the exchange is over and no more replies are expected. A
	 * connection that takes no replies ends the exchange at the first one.
	 */
	default boolean handleTransferData(KFSTransferData data)
	{
		return true;
	}
}
