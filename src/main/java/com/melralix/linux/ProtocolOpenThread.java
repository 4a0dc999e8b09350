package com.melralix.linux;

import com.melralix.event.ProtocolEvent;

/*
 * Hands a request of a registered protocol to its ProtocolListener, off the native thread.
 */
class ProtocolOpenThread extends Thread {
	protected MozillaBrowserCanvas canvas;
	protected String url;
	protected int requestId;
	protected int statusDetail;
	protected int requestStatus;

	ProtocolOpenThread(MozillaBrowserCanvas canvas, String url, int requestId, int statusDetail, int requestStatus) {
		this.canvas = canvas;
		this.url = url;
		this.requestId = requestId;
		this.statusDetail = statusDetail;
		this.requestStatus = requestStatus;
	}

	public void run() {
		canvas.dispatchProtocolEvent(new ProtocolEvent(canvas, requestStatus, url, requestId, statusDetail));
	}
}
