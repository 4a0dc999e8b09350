package qnext.external.services.file.common.net;

import qnext.external.services.common.transfer.ObjectSink;
import qnext.external.services.file.client.ClientListener;
import qnext.external.services.file.common.data.message.InitPacket;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.lib.external.util.messaging.queue.MessageHandler;
import qnext.external.services.lib.external.util.messaging.queue.MessageQueue;
import qnext.external.services.lib.external.util.lifecycle.Disposable;

/**
 * This class queues KFS messages and hands them to the message dispatcher
 * from the queue's worker thread.
 */
public class NetTransmitter implements Transmitter, Disposable
{
	// A variable used to maintain a reference to the client listener.
	private ClientListener client;

	// A variable used to maintain a reference to the message
	// dispatcher.
	private ObjectSink handler;

	// A variable used to maintain a reference to the message queue.
	private MessageQueue queue;

	/**
	 * This method acts at the class constructor.
	 * 
	 * @param handler
	 *            The dispatcher that receives the queued messages.
	 */
	public NetTransmitter(ObjectSink handler)
	{
		this.handler = handler;

		// The queue starts here, so sends are accepted right after construction. Every enqueued
		// envelope reaches the dispatcher on the queue's worker thread, not on the caller's
		// thread.
		Receiver receiver = new Receiver();
		this.queue = new MessageQueue("KFSNetTransmitter", receiver);
		this.queue.start();
	}

	/**
	 * This method allows the object to set a client listener. This is used to
	 * register the object request uid with the associated object.
	 * 
	 * @param client
	 *            Is a reference to the client listener which can subsequently
	 *            be used to map object request uids to their callback objects.
	 */
	public void setClient(ClientListener client)
	{
		// This may stay null. The callback variants then skip uid registration, but acknowledge
		// requires a listener.
		this.client = client;
	}

	/**
	 * Sends a transfer data message with code 0.
	 * 
	 * @param transfer
	 *            The transfer message should contain the metadata associated
	 *            with an outbound file transfer.
	 */
	public void sendTransfer(KFSTransferData transfer)
	{
		// Code 0 is the default for every send method that takes no code.
		sendTransferWithCode(0, transfer);
	}

	/**
	 * Sends a transfer data message with the given code.
	 * 
	 * @param code
	 *            A code that should be set in the envelope in which
	 *            the file transfer data will be sent.
	 * @param transfer
	 *            The transfer message should contain the metadata associated
	 *            with an outbound file transfer.
	 */
	public void sendTransferWithCode(int code, KFSTransferData transfer)
	{
		// Unlike the callback variant, no uid is registered with the client listener.
		this.queue.enqueue(new Envelope(code, transfer));
	}

	/**
	 * Sends a transfer data message with code 0.
	 * A client connection reference is also associated with this message.
	 * 
	 * @param transfer
	 *            The transfer message should contain the metadata associated
	 *            with an outbound file transfer.
	 */
	public void sendTransferWithCallback(KFSTransferData transfer, ClientConnection client)
	{
		sendTransferWithCodeAndCallback(0, transfer, client);
	}

	/**
	 * Sends a transfer data message with the given code.
	 * A client connection reference is also associated with this message.
	 * 
	 * @param code
	 *            A code that should be set in the envelope in which
	 *            the file transfer data will be sent.
	 * @param transfer
	 *            The transfer message should contain the metadata associated
	 *            with an outbound file transfer.
	 * @param client
	 *            A reference to the client connection registered for the
	 *            packet uid
	 */
	public void sendTransferWithCodeAndCallback(int code, KFSTransferData transfer, ClientConnection client)
	{
		// Registration comes before enqueueing, so the uid mapping already exists when the worker
		// thread dispatches the message.
		if (null != this.client)
			this.client.registerHandler(transfer.getPacketUID(), client);

		// Enqueue the message so that it will be sent by the
		// queue worker thread.
		this.queue.enqueue(new Envelope(code, transfer));
	}

	/**
	 * Sends an init packet with code 0.
	 * 
	 * @param packet
	 *            An object of the type InitPacket that is to be sent.
	 */
	public void sendListing(InitPacket packet, ClientConnection client)
	{
		sendListingWithCode(0, packet, client);
	}

	/**
	 * Sends an init packet with the given code.
	 * 
	 * @param code
	 *            A code that should be set in the envelope in which
	 *            the packet will be sent.
	 * @param packet
	 *            An object of type InitPacket that is to be sent.
	 */
	public void sendListingWithCode(int code, InitPacket packet, ClientConnection client)
	{
		// The same order as in sendTransferWithCodeAndCallback: map the packet uid first, then
		// enqueue.
		if (null != this.client)
			this.client.registerHandler(packet.getPacketUID(), client);

		// Enqueue the message so that it will be sent by the
		// queue worker thread.
		this.queue.enqueue(new Envelope(code, packet));
	}

	/**
	 * Sends a message with code 0.
	 * 
	 * @param transfer
	 *            The transfer message should contain the data that needs to be
	 *            sent
	 *            to the endpoint.
	 */
	public void sendMessage(KFSTransferData transfer)
	{
		sendMessageWithCode(0, transfer);
	}

	/**
	 * Sends a message with the given code.
	 * 
	 * @param code
	 *            A code that should be set in the envelope in which
	 *            the message data will be sent.
	 * @param message
	 *            The message should contain the data that needs to be sent
	 *            to the endpoint.
	 */
	public void sendMessageWithCode(int code, KFSTransferData message)
	{
		// Enqueue the message so that it will be sent by the
		// queue worker thread.
		this.queue.enqueue(new Envelope(code, message));
	}

	/**
	 * Sends a status message with code 0.
	 * 
	 * @param statusMessage
	 *            A StatusMessage object that is to be sent.
	 */
	public void sendStatus(StatusMessage statusMessage)
	{
		sendStatusWithCode(0, statusMessage);
	}

	/**
	 * Sends a status message with the given code.
	 * 
	 * @param code
	 *            The integer that should be set in the Enevelope as the message
	 *            code for this status message.
	 * @param statusMessage
	 *            A StatusMessage object that is to be sent.
	 */
	public void sendStatusWithCode(int code, StatusMessage statusMessage)
	{
		// Enqueue the message so that it will be sent by the
		// queue worker thread.
		this.queue.enqueue(new Envelope(code, statusMessage));
	}

	/**
	 * Requires setClient to have been called; with no listener this throws NullPointerException.
	 */
	public void acknowledge(Long uid)
	{
		this.client.unregisterHandler(uid);
	}

	/**
	 * Stops the message queue.
	 */
	public void dispose()
	{
		this.queue.stop();
	}

	/*****************************************************************************
	 * Inner classes
	 *****************************************************************************/
	// Receives the queued envelopes and passes their contents to the
	// message dispatcher.
	private class Receiver implements MessageHandler
	{
		/**
		 * Invoked for each dequeued envelope.
		 * 
		 * @param object
		 *            The dequeued envelope
		 */
		public void onMessage(Object object)
		{
			// This class only ever enqueues Envelope objects, so the cast holds for everything on
			// this queue.
			Envelope envelope = (Envelope) object;
			handler.receiveAt(envelope.getCode(), envelope.getData());
		}
	}

	// An inner class used to facilitate outbound message enqueuing.
	private class Envelope
	{
		/**
		 * Code 0 is carried by every send made without an explicit code.
		 */
		private int code;
		private Object data;

		/**
		 * This method is the class constructor.
		 * 
		 * @param code
		 *            The numerical code used to denote the type of data this
		 *            envelope is carrying.
		 * @param data
		 *            The data element that is to be sent.
		 */
		public Envelope(int code, Object data)
		{
			this.code = code;
			this.data = data;
		}

		/**
		 * Return an object reference to the data element carried by
		 * this envelope.
		 * 
		 * @return Object
		 *         An object reference to the enqueued data.
		 */
		public Object getData()
		{
			return this.data;
		}

		/**
		 * Return the numeric code associated with this envelope.
		 * 
		 * @return int
		 */
		public int getCode()
		{
			return this.code;
		}
	}
}
