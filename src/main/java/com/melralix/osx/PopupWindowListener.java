package com.melralix.osx;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Destroys the browser of a popup when its window is closed.
 */
final class PopupWindowListener extends WindowAdapter {
	final SafariPopup popup;

	PopupWindowListener(SafariPopup popup) {
		this.popup = popup;
	}

	public void windowClosing(WindowEvent e) {
		popup.destroy();
		popup.close();
	}
}
