package com.melralix.osx;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Destroys the browser of a Mozilla popup when its window is closed.
 */
final class PopupCloseListener extends WindowAdapter {
	final MozillaPopupOSX popup;

	PopupCloseListener(MozillaPopupOSX popup) {
		this.popup = popup;
	}

	public void windowClosing(WindowEvent e) {
		popup.active = false;
		BrowserFactory.destroyBrowser(popup.browser);
		popup.frame.setVisible(false);
		popup.frame.dispose();
	}
}
