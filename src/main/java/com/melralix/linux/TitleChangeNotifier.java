package com.melralix.linux;

import com.melralix.event.BrowserEvent;

/*
 * Hands a native browser callback to the canvas' listeners on the event thread.
 */
class TitleChangeNotifier implements Runnable {
	protected MozillaBrowserCanvas canvas;
	protected String title;

	TitleChangeNotifier(MozillaBrowserCanvas canvas, String title) {
		this.canvas = canvas;
		this.title = title;
	}

	public void run() {
		BrowserEvent e = new BrowserEvent(canvas);
		e.setTitle(title);
		canvas.dispatchTitleChange(e);
	}
}
