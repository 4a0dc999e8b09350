/*
 * Sends the bypasses string as given, null included, to the canvas's view once it has a handle;
 * task returns true while waiting and false after sending.
 */
package com.melralix.osx;

class SetProxyBypassesTask extends BrowserTask {
	protected String bypasses;

	SetProxyBypassesTask(NativeBrowserCanvas canvas, String bypasses) {
		super(canvas);
		this.bypasses = bypasses;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(500, bypasses);
		return false;
	}
}
