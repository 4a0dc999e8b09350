/*
 * Passes the disabled flag, boxed as a Boolean, to the canvas's native view; task returns true
 * until the canvas has a handle, and false once the message is sent.
 */
package com.melralix.osx;

class SetHttpsDialogTask extends BrowserTask {
	protected boolean disabled;

	SetHttpsDialogTask(NativeBrowserCanvas canvas, boolean disabled) {
		super(canvas);
		this.disabled = disabled;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(540, Boolean.valueOf(disabled));
		return false;
	}
}
