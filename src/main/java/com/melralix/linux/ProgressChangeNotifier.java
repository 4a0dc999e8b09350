/*
 * Passes a load's progress and its maximum, with the transaction ID, to the canvas's progress
 * listeners as a NetworkEvent.
 */
package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class ProgressChangeNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected int progress;
	protected int maxProgress;
	protected int transactionID;

	ProgressChangeNotifier(MozillaBrowserCanvas canvas, int progress, int maxProgress, int transactionID) {
		this.canvas = canvas;
		this.progress = progress;
		this.maxProgress = maxProgress;
		this.transactionID = transactionID;
	}

	public void run() {
		NetworkEvent e = new NetworkEvent(canvas);
		// Progress and maximum are set in one call, so they always arrive as a pair.
		e.setProgress(progress, maxProgress);
		e.setTransactionID(transactionID);
		canvas.dispatchProgressChange(e);
	}
}
