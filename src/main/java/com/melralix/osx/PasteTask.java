package com.melralix.osx;

class PasteTask extends BrowserTask {

	PasteTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(320, null);
		return false;
	}
}
