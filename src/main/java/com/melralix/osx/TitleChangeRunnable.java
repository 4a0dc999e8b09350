/*
 * Turns a title reported for the canvas into a BrowserEvent and hands it to the canvas's browser
 * manager, with a new TitleChange dispatcher on each call.
 */
package com.melralix.osx;

import com.melralix.event.BrowserEvent;

/**
 * A change of the page title.
 */
class TitleChangeRunnable extends CanvasEvent {
	protected String title;

	TitleChangeRunnable(NativeBrowserCanvas canvas, String title) {
		super(canvas);
		this.title = title;
	}

	public void propogate() {
		BrowserEvent e = new BrowserEvent(canvas);
		e.setTitle(title);
		canvas.browserManager.propogate(canvas.browserManager.new TitleChange(), e);
	}
}
