/*
 * Sends a fixed Boolean.TRUE to the canvas's view once it has a handle; it matches
 * SetPrefFalseTask, with the same message code.
 */
package com.melralix.osx;

final class SetPrefTrueTask extends BrowserTask {
	final NativeBrowserCanvas browser;

	SetPrefTrueTask(NativeBrowserCanvas browser, NativeBrowserCanvas canvas) {
		super(canvas);
		this.browser = browser;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(590, Boolean.TRUE);
		return false;
	}
}
