package com.melralix.osx;

class CopyTask extends BrowserTask {

	CopyTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(300, null);
		return false;
	}
}
