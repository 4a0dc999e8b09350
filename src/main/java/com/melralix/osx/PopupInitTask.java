package com.melralix.osx;

/**
 * Shows the window of a Mozilla popup on the event thread.
 */
final class PopupInitTask implements Runnable {
	final MozillaPopupOSX popup;

	PopupInitTask(MozillaPopupOSX popup) {
		this.popup = popup;
	}

	public void run() {
		popup.frame.setVisible(true);
	}
}
