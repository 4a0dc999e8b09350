package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class DocumentStopNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected int transactionID;

	DocumentStopNotifier(MozillaBrowserCanvas canvas, int transactionID) {
		this.canvas = canvas;
		this.transactionID = transactionID;
	}

	public void run() {
		NetworkEvent e = new NetworkEvent(canvas);
		e.setTransactionID(transactionID);
		canvas.dispatchDocumentStop(e);
	}
}
