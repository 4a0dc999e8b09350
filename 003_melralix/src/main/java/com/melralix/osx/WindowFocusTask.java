package com.melralix.osx;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Repaints the native view when its window gets the focus back.
 */
final class WindowFocusTask extends WindowAdapter {
	final MozillaBrowserCanvasOSX canvas;

	WindowFocusTask(MozillaBrowserCanvasOSX canvas) {
		this.canvas = canvas;
	}

	public void windowGainedFocus(WindowEvent e) {
		canvas.repaint();
	}
}
