/*
 * Sends the path string to the native view with message 620, waiting while getHandle() is still 0.
 */
package com.melralix.osx;

class SaveFileTask extends BrowserTask {
	protected String path;

	SaveFileTask(NativeBrowserCanvas canvas, String path) {
		super(canvas);
		this.path = path;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(620, path);
		return false;
	}
}
