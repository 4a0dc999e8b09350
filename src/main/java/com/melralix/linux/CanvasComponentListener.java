/*
 * Listens for component resizes and passes the canvas' current width and height back through its
 * own setSize, so that method's work runs after every resize.
 */
package com.melralix.linux;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/*
 * Resizes the native browser with its canvas.
 */
final class CanvasComponentListener extends ComponentAdapter {
	final MozillaBrowserCanvas canvas;

	CanvasComponentListener(MozillaBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public void componentResized(ComponentEvent e) {
		canvas.setSize(canvas.getWidth(), canvas.getHeight());
	}
}
