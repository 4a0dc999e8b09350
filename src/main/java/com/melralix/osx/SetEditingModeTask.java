/*
 * Sends the editing flag, boxed as a Boolean, to the native view with message 570 once a view
 * exists.
 */
package com.melralix.osx;

class SetEditingModeTask extends BrowserTask {
	protected boolean enabled;

	SetEditingModeTask(NativeBrowserCanvas canvas, boolean enabled) {
		super(canvas);
		this.enabled = enabled;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(570, Boolean.valueOf(enabled));
		return false;
	}
}
