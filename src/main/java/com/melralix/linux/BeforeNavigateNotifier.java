/*
 * Packs a native before-navigate callback into a BrowserEvent with the canvas as source, then,
 * when run, hands it to the canvas' dispatchBeforeNavigate.
 */
package com.melralix.linux;

import com.melralix.event.BrowserEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class BeforeNavigateNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected BrowserEvent event;

	BeforeNavigateNotifier(MozillaBrowserCanvas canvas, String url, int transactionID) {
		// The short form leaves target frame, headers and post data as empty strings rather than
		// null.
		this(canvas, url, "", "", "", transactionID);
	}

	BeforeNavigateNotifier(MozillaBrowserCanvas canvas, String url, String targetFrame, String headers,
			String postData, int transactionID) {
		this.canvas = canvas;
		// The event is built at construction, so run dispatches that same object.
		event = new BrowserEvent(canvas);
		event.setURL(url);
		event.setTargetFrame(targetFrame);
		event.setHeaders(headers);
		event.setPostData(postData);
		event.setTransactionID(transactionID);
	}

	public void run() {
		canvas.dispatchBeforeNavigate(event);
	}
}
