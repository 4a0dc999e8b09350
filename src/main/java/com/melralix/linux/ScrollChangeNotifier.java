package com.melralix.linux;

import com.melralix.dom.linux.Document;
import com.melralix.event.ScrollEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class ScrollChangeNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected Document document;
	protected long x;
	protected long y;

	ScrollChangeNotifier(MozillaBrowserCanvas canvas, Document document, long x, long y) {
		this.canvas = canvas;
		this.document = document;
		this.x = x;
		this.y = y;
	}

	public void run() {
		document.scrollOnScrollPositionChangePropogator(new ScrollEvent(document, x, y));
	}
}
