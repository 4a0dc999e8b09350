/*
 * Passes the allow-popups flag to the native view as a boxed Boolean once the view exists.
 */
package com.melralix.osx;

class AllowPopupsTask extends BrowserTask {
	protected boolean allow;

	AllowPopupsTask(NativeBrowserCanvas canvas, boolean allow) {
		super(canvas);
		this.allow = allow;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(460, Boolean.valueOf(allow));
		return false;
	}
}
