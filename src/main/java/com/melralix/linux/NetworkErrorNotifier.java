package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class NetworkErrorNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected int errorCode;
	protected int transactionID;

	NetworkErrorNotifier(MozillaBrowserCanvas canvas, int errorCode, int transactionID) {
		this.canvas = canvas;
		this.errorCode = errorCode;
		this.transactionID = transactionID;
	}

	public void run() {
		NetworkEvent e = new NetworkEvent(canvas);
		e.setStatus(errorCode);
		e.setTransactionID(transactionID);
		canvas.dispatchNetworkError(e);
	}
}
