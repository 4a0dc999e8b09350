package qnext.external.services.irc.core.dcc;

/**
 * Hears a DCC file transfer, on the IRC thread.
 */
public interface DCCFileListener {
	void started(DCCTransfer transfer);

	/** transmitted: the bytes moved so far. */
	void transmitted(Integer transmitted, DCCTransfer transfer);

	void finished(DCCTransfer transfer);

	void failed(DCCTransfer transfer);
}
