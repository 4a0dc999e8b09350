package com.melralix.osx;

/**
 * Gives the window of a Mozilla popup the size its page asks for.
 */
final class PopupResizeTask implements Runnable {
	final MozillaPopupOSX popup;
	final int width;
	final int height;

	PopupResizeTask(MozillaPopupOSX popup, int width, int height) {
		this.popup = popup;
		this.width = width;
		this.height = height;
	}

	public void run() {
		if (popup.frame != null) {
			popup.frame.setSize(width, height + 10);
		}
	}
}
