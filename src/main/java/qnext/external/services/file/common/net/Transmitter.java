package qnext.external.services.file.common.net;

import qnext.external.services.file.common.data.message.InitPacket;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.StatusMessage;

/**
 * The interface that must be implemented by all client and server side
 * objects that can send KFS messages.
 */
public interface Transmitter
{
	/**
	 * The implementing message sender is responsible for sending
	 * a transfer message.
	 * 
	 * @param message
	 *            A KFSTransferData object whose contents need to be sent.
	 */
	public abstract void sendTransfer(KFSTransferData message);

	/**
	 * This method allows the caller to set the outbound code.
	 * 
	 * @param id
	 *            A code that should be set in the envelope in which
	 *            the file transfer data will be sent.
	 * @param message
	 *            The transfer message that is to be sent.
	 */
	public abstract void sendTransferWithCode(int id, KFSTransferData message);

	/**
	 * The implementing message sender is responsible for sending
	 * a transfer message.
	 * 
	 * @param message
	 *            A KFSTransferData object whose contents need to be sent.
	 * @param client
	 *            A ClientConnection object the transfer should be mapped
	 *            to.
	 */
	public abstract void sendTransferWithCallback(KFSTransferData message, ClientConnection client);

	/**
	 * This method allows the caller to set the outbound code.
	 * 
	 * @param id
	 *            A code that should be set in the envelope in which
	 *            the file transfer data will be sent.
	 * @param message
	 *            The transfer message that is to be sent.
	 */
	public abstract void sendTransferWithCodeAndCallback(int id, KFSTransferData message, ClientConnection client);

	/**
	 * The implementing message sender is responsible for sending
	 * an init packet.
	 * 
	 * @param packet
	 *            An object of type InitPacket that is to be sent.
	 */
	public abstract void sendListing(InitPacket packet, ClientConnection connection);

	/**
	 * This method allows the caller to set the outbound code.
	 * 
	 * @param id
	 *            A code that should be set in the envelope in which
	 *            the packet will be sent.
	 * @param packet
	 *            An object of type InitPacket that is to be sent.
	 */
	public abstract void sendListingWithCode(int id, InitPacket packet, ClientConnection connection);

	/**
	 * The implementing message sender is responsible for sending
	 * a message.
	 * 
	 * @param message
	 *            A KFSTransferData object whose contents need to be sent.
	 */
	public abstract void sendMessage(KFSTransferData message);

	/**
	 * This method allows the caller to set the outbound code.
	 * 
	 * @param id
	 *            A code that should be set in the envelope in which
	 *            the message data will be sent.
	 * @param message
	 *            The message should contain the data that needs to be sent
	 *            to the endpoint.
	 */
	public abstract void sendMessageWithCode(int id, KFSTransferData message);

	/**
	 * Sends a status message with the implementation's default envelope code; NetTransmitter uses
	 * 0.
	 */
	public abstract void sendStatus(StatusMessage statusMessage);

	/**
	 * Same as sendStatus, with the envelope code given explicitly.
	 */
	public abstract void sendStatusWithCode(int code, StatusMessage statusMessage);

	/**
	 * Acknowledges the message with this uid. NetTransmitter passes it to its client listener and
	 * requires one to be set first.
	 */
	public void acknowledge(Long uid);
}
