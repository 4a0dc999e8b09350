package com.melralix.linux;

/*
 * Shows the window of a new popup on the event thread.
 */
class PopupOpener implements Runnable {
	protected MozillaPopupLinux popup;

	PopupOpener(MozillaPopupLinux popup) {
		this.popup = popup;
	}

	public void run() {
		popup.showWindow();
	}
}
