/*
 * Wraps the new page URL in a BrowserEvent and passes it to the canvas's browser manager through a
 * new URLChange inner instance.
 */
package com.melralix.osx;

import com.melralix.event.BrowserEvent;

/**
 * A change of the page URL.
 */
class URLChangeRunnable extends CanvasEvent {
	protected String url;

	URLChangeRunnable(NativeBrowserCanvas canvas, String url) {
		super(canvas);
		this.url = url;
	}

	public void propogate() {
		BrowserEvent e = new BrowserEvent(canvas);
		e.setURL(url);
		canvas.browserManager.propogate(canvas.browserManager.new URLChange(), e);
	}
}
