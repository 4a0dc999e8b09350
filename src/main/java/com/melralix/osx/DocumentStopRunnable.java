/*
 * Tells the canvas's network listeners, through a DocumentStop callback, that a page finished
 * loading; the event carries only the canvas.
 */
package com.melralix.osx;

import com.melralix.event.NetworkEvent;

/**
 * A page has finished loading.
 */
class DocumentStopRunnable extends CanvasEvent {

	DocumentStopRunnable(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public void propogate() {
		canvas.networkManager.propogate(canvas.networkManager.new DocumentStop(), new NetworkEvent(canvas));
	}
}
