package com.melralix.linux;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/*
 * Keeps the canvas the size of the panel that holds it while lightweight dialogs are shown.
 */
final class LightWeightResizeListener extends ComponentAdapter {
	final MozillaBrowserCanvas canvas;

	LightWeightResizeListener(MozillaBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public void componentResized(ComponentEvent e) {
		canvas.setSize(e.getComponent().getWidth(), e.getComponent().getHeight());
	}
}
