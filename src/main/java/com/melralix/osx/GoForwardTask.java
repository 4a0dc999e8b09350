package com.melralix.osx;

class GoForwardTask extends BrowserTask {

	GoForwardTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(350, null);
		return false;
	}
}
