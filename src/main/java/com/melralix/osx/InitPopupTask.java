package com.melralix.osx;

import java.awt.BorderLayout;

/**
 * Shows a Safari popup in its window on the event thread.
 */
final class InitPopupTask implements Runnable {
	final SafariPopup popup;
	final int width;
	final int height;

	InitPopupTask(SafariPopup popup, int width, int height) {
		this.popup = popup;
		this.width = width;
		this.height = height;
	}

	public void run() {
		popup.frame.setLayout(new BorderLayout());
		popup.frame.add(BorderLayout.CENTER, popup);
		popup.frame.setSize(width, height);
		popup.frame.setVisible(true);
	}
}
