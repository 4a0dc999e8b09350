package com.melralix.osx;

/**
 * A page of a Safari view opens a window that no listener takes: it is shown in a popup of its own.
 */
class SafariPopupRunnable extends Thread {
	protected int view;
	protected int browser;
	protected int width;
	protected int height;

	SafariPopupRunnable(int view, int browser, int width, int height) {
		this.view = view;
		this.browser = browser;
		this.width = width;
		this.height = height;
	}

	public void run() {
		BrowserFactory.spawnSafariPopup(view, browser, width, height);
	}
}
