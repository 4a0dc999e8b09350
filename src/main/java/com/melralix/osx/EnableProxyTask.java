package com.melralix.osx;

class EnableProxyTask extends BrowserTask {

	EnableProxyTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(490, null);
		return false;
	}
}
