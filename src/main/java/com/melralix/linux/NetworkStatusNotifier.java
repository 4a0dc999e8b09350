package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class NetworkStatusNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected int status;
	protected int transactionID;

	NetworkStatusNotifier(MozillaBrowserCanvas canvas, int status, int transactionID) {
		this.canvas = canvas;
		this.status = status;
		this.transactionID = transactionID;
	}

	public void run() {
		NetworkEvent e = new NetworkEvent(canvas);
		e.setStatus(status);
		e.setTransactionID(transactionID);
		canvas.dispatchNetworkStatus(e);
	}
}
