package com.melralix.linux;

import com.melralix.event.BrowserEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class LinkChangeNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected String url;

	LinkChangeNotifier(MozillaBrowserCanvas canvas, String url) {
		this.canvas = canvas;
		this.url = url;
	}

	public void run() {
		BrowserEvent e = new BrowserEvent(canvas);
		e.setURL(url);
		canvas.dispatchLinkChange(e);
	}
}
