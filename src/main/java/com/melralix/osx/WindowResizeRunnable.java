/*
 * Passes a page's requested width and height to the canvas's window listeners as a WindowEvent
 * whose string argument is always empty, dispatched through a new WindowResize instance.
 */
package com.melralix.osx;

import com.melralix.event.WindowEvent;

/**
 * A page asks for another window size.
 */
class WindowResizeRunnable extends CanvasEvent {
	protected int width;
	protected int height;

	WindowResizeRunnable(NativeBrowserCanvas canvas, int width, int height) {
		super(canvas);
		this.width = width;
		this.height = height;
	}

	public void propogate() {
		canvas.listeners.propogate(canvas.listeners.new WindowResize(), new WindowEvent(canvas, width, height, ""));
	}
}
