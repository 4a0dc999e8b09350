package com.melralix.osx;

import java.awt.BorderLayout;
import java.awt.Frame;

/**
 * Builds and shows the window of a Mozilla popup whose browser the native side made.
 */
final class CreatePopupFrameTask implements Runnable {
	final MozillaPopupOSX popup;
	final int width;
	final int height;

	CreatePopupFrameTask(MozillaPopupOSX popup, int width, int height) {
		this.popup = popup;
		this.width = width;
		this.height = height;
	}

	public void run() {
		popup.frame = new Frame();
		popup.frame.setSize(width, height + 10);
		popup.frame.setLayout(new BorderLayout());
		if (popup.browser != null) {
			popup.frame.add(BorderLayout.CENTER, popup.browser);
		}
		popup.frame.addWindowListener(new PopupCloseListener(popup));
		popup.frame.setVisible(true);
	}
}
