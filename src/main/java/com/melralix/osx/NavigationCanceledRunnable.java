/*
 * Tells the canvas's browser listeners, through a NavigationCanceled callback, that a navigation
 * was cancelled; the event carries only the canvas.
 */
package com.melralix.osx;

import com.melralix.event.BrowserEvent;

/**
 * A cancelled navigation.
 */
class NavigationCanceledRunnable extends CanvasEvent {

	NavigationCanceledRunnable(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public void propogate() {
		canvas.browserManager.propogate(canvas.browserManager.new NavigationCanceled(), new BrowserEvent(canvas));
	}
}
