package com.melralix.osx;

class CutTask extends BrowserTask {

	CutTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(310, null);
		return false;
	}
}
