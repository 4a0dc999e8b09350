package com.melralix.windows;

import com.melralix.IBrowserCanvas;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window for a popup that a page opens: the native popup (win32HWND) is shown in a new canvas of
 * the same kind as the canvas that opened it.
 */
class PopupFrame extends Frame {
	protected IBrowserCanvas browser;

	PopupFrame(IBrowserCanvas owner, int win32HWND) {
		browser = BrowserFactory.doReparenting(owner, win32HWND);
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, browser.getCanvas());
		setSize(640, 480);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				BrowserFactory.destroyBrowser(browser);
				dispose();
			}
		});
		setVisible(true);
	}
}
