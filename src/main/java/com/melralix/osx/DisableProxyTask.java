package com.melralix.osx;

class DisableProxyTask extends BrowserTask {

	DisableProxyTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(480, null);
		return false;
	}
}
