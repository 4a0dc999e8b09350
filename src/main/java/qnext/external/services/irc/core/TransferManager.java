package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.irc.core.dcc.connection.DCCConnection;

/**
 * The DCC connections of a client that are open: file transfers and chats.
 */
public class TransferManager {
	private final List transfers = new ArrayList();

	/**
	 * @param passive true for a connection the peer is to open
	 * @param chat true for a chat, false for a file transfer
	 */
	public synchronized void addTransfer(DCCConnection connection, boolean passive, boolean chat) {
		if (!transfers.contains(connection)) {
			transfers.add(connection);
			connection.setManager(this);
		}
	}

	public synchronized void removeTransfer(DCCConnection connection) {
		transfers.remove(connection);
	}

	public synchronized DCCConnection[] getTransfers() {
		return (DCCConnection[]) transfers.toArray(new DCCConnection[transfers.size()]);
	}

	public void closeAll() {
		DCCConnection[] all = getTransfers();
		for (int i = 0; i < all.length; i++) {
			all[i].close();
		}
	}
}
