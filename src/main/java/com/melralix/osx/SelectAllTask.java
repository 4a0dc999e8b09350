package com.melralix.osx;

class SelectAllTask extends BrowserTask {

	SelectAllTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(330, null);
		return false;
	}
}
