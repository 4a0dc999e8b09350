package com.melralix.osx;

class StopLoadTask extends BrowserTask {

	StopLoadTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(370, null);
		return false;
	}
}
