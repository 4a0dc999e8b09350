package com.melralix.linux;

import com.melralix.event.WindowEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class BrowserResizeNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected int width;
	protected int height;

	BrowserResizeNotifier(MozillaBrowserCanvas canvas, int width, int height) {
		this.canvas = canvas;
		this.width = width;
		this.height = height;
	}

	public void run() {
		canvas.dispatchWindowResize(new WindowEvent(canvas, width, height, ""));
	}
}
