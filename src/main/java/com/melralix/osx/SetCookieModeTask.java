/*
 * Sends the cookie mode, boxed as an Integer, to the native view with message 560 once a view
 * exists.
 */
package com.melralix.osx;

class SetCookieModeTask extends BrowserTask {
	protected int mode;

	SetCookieModeTask(NativeBrowserCanvas canvas, int mode) {
		super(canvas);
		this.mode = mode;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(560, new Integer(mode));
		return false;
	}
}
