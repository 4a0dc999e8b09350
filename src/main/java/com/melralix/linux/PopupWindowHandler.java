package com.melralix.linux;

import com.melralix.event.WindowEvent;

/*
 * On the event thread: hands a new window, shown in newBrowser, to the window listeners of its
 * parent canvas; or fits a popup to the size its page asks for.
 */
class PopupWindowHandler implements Runnable {
	protected MozillaBrowserCanvas parent;
	protected MozillaBrowserCanvas newBrowser;
	protected MozillaPopupLinux popup;
	protected int width;
	protected int height;

	PopupWindowHandler(MozillaBrowserCanvas parent, int width, int height, MozillaBrowserCanvas newBrowser) {
		this.parent = parent;
		this.newBrowser = newBrowser;
		this.width = width;
		this.height = height;
	}

	PopupWindowHandler(MozillaPopupLinux popup, int width, int height) {
		this.popup = popup;
		this.width = width;
		this.height = height;
	}

	public void run() {
		if (popup != null) {
			popup.fitToContent(width, height);
			return;
		}
		WindowEvent e = new WindowEvent(parent, width, height, "");
		e.setPopupBrowser(newBrowser);
		parent.dispatchNewWindow(e, null);
	}
}
