/*
 * Passes the enabled flag, boxed as a Boolean, to the canvas's native view; task returns true
 * while the canvas handle is still 0, and false once the message is sent.
 */
package com.melralix.osx;

class SetJavascriptEnabledTask extends BrowserTask {
	protected boolean enabled;

	SetJavascriptEnabledTask(NativeBrowserCanvas canvas, boolean enabled) {
		super(canvas);
		this.enabled = enabled;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(550, Boolean.valueOf(enabled));
		return false;
	}
}
