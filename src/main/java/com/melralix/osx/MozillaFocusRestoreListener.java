package com.melralix.osx;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Repaints the native view when its window gets the focus back.
 */
final class MozillaFocusRestoreListener extends WindowAdapter {
	final MozillaBrowserCanvasOSX canvas;

	MozillaFocusRestoreListener(MozillaBrowserCanvasOSX canvas) {
		this.canvas = canvas;
	}

	public void windowGainedFocus(WindowEvent e) {
		canvas.repaint();
	}
}
