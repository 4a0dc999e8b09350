package com.melralix.osx;

import com.melralix.event.WindowEvent;

/**
 * A page opens a new window: the native view (view, browser) is put in a new canvas of the same
 * kind, which the window listeners get.
 */
class NewWindowRunnable extends CanvasEvent {
	protected int view;
	protected int browser;
	protected int width;
	protected int height;
	protected boolean safari;

	NewWindowRunnable(NativeBrowserCanvas canvas, int view, int browser, int width, int height) {
		this(canvas, view, browser, width, height, false);
	}

	NewWindowRunnable(NativeBrowserCanvas canvas, int view, int browser, int width, int height, boolean safari) {
		super(canvas);
		this.view = view;
		this.browser = browser;
		this.width = width;
		this.height = height;
		this.safari = safari;
	}

	public void propogate() {
		WindowEvent e = new WindowEvent(canvas, width, height, "");
		if (safari) {
			e.setPopupBrowser(BrowserFactory.spawnSafariPopupCustom(view, browser, width, height));
		} else {
			e.setPopupBrowser(BrowserFactory.spawnMozillaPopupCustom(view, browser, width, height));
		}
		canvas.listeners.propogate(canvas.listeners.new NewWindow(), e);
	}
}
