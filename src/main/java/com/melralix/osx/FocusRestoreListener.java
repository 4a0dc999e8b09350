package com.melralix.osx;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Repaints the native view when its window gets the focus back.
 */
final class FocusRestoreListener extends WindowAdapter {
	final SafariBrowserCanvas canvas;

	FocusRestoreListener(SafariBrowserCanvas canvas) {
		this.canvas = canvas;
	}

	public void windowGainedFocus(WindowEvent e) {
		canvas.repaint();
	}
}
