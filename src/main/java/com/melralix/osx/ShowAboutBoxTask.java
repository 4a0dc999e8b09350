package com.melralix.osx;

class ShowAboutBoxTask extends BrowserTask {

	ShowAboutBoxTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(440, null);
		return false;
	}
}
