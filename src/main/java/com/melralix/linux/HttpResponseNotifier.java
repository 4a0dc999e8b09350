/*
 * Carries the data of one HTTP response (status, headers, URL, transaction ID and post data) from
 * a native callback into a NetworkEvent, which is sent to the canvas's HTTP response listeners.
 */
package com.melralix.linux;

import com.melralix.event.NetworkEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class HttpResponseNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected int status;
	protected String headers;
	protected String url;
	protected int transactionID;
	protected String postData;

	HttpResponseNotifier(MozillaBrowserCanvas canvas, int status, String headers, String url, int transactionID, String postData) {
		this.canvas = canvas;
		this.status = status;
		this.headers = headers;
		this.url = url;
		this.transactionID = transactionID;
		this.postData = postData;
	}

	/**
	 * All five fields are set on the event before dispatch, so listeners see them complete.
	 */
	public void run() {
		NetworkEvent e = new NetworkEvent(canvas);
		e.setStatus(status);
		e.setHeaders(headers);
		e.setURL(url);
		e.setTransactionID(transactionID);
		e.setPostData(postData);
		canvas.dispatchHttpResponse(e);
	}
}
