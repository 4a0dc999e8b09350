/*
 * Sends the reload mode, boxed as an Integer, to the native view with message 360 once a view
 * exists.
 */
package com.melralix.osx;

class ReloadTask extends BrowserTask {
	protected int mode;

	ReloadTask(NativeBrowserCanvas canvas, int mode) {
		super(canvas);
		this.mode = mode;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(360, new Integer(mode));
		return false;
	}
}
