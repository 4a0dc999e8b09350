package com.melralix.linux;

import com.melralix.event.JavascriptEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class JavascriptStatusNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected String status;

	JavascriptStatusNotifier(MozillaBrowserCanvas canvas, String status) {
		this.canvas = canvas;
		this.status = status;
	}

	public void run() {
		canvas.dispatchStatusChange(new JavascriptEvent(canvas, status));
	}
}
