package com.melralix.linux;

/*
 * Builds the window of a popup on the event thread.
 */
class PopupInitRunnable implements Runnable {
	protected MozillaPopupLinux popup;

	PopupInitRunnable(MozillaPopupLinux popup) {
		this.popup = popup;
	}

	public void run() {
		popup.initWindow();
	}
}
