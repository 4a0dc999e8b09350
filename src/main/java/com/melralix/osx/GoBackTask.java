package com.melralix.osx;

class GoBackTask extends BrowserTask {

	GoBackTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(340, null);
		return false;
	}
}
