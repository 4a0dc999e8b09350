/*
 * Tells the canvas's network listeners, through a DocumentLoad callback, that a page load has
 * begun; the event carries only the canvas.
 */
package com.melralix.osx;

import com.melralix.event.NetworkEvent;

/**
 * A page has started to load.
 */
class DocumentLoadRunnable extends CanvasEvent {

	DocumentLoadRunnable(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public void propogate() {
		canvas.networkManager.propogate(canvas.networkManager.new DocumentLoad(), new NetworkEvent(canvas));
	}
}
