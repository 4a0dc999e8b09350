package com.melralix.osx;

class PrintTask extends BrowserTask {

	PrintTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(380, null);
		return false;
	}
}
