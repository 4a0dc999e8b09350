/*
 * Reports the URL of the link under the mouse to the canvas's browser listeners through a
 * LinkChange callback on a BrowserEvent.
 */
package com.melralix.osx;

import com.melralix.event.BrowserEvent;

/**
 * A change of the link under the mouse.
 */
class LinkChangeRunnable extends CanvasEvent {
	protected String url;

	LinkChangeRunnable(NativeBrowserCanvas canvas, String url) {
		super(canvas);
		this.url = url;
	}

	public void propogate() {
		BrowserEvent e = new BrowserEvent(canvas);
		e.setURL(url);
		canvas.browserManager.propogate(canvas.browserManager.new LinkChange(), e);
	}
}
