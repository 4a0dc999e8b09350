package com.melralix.osx;

class PrintPreviewTask extends BrowserTask {

	PrintPreviewTask(NativeBrowserCanvas canvas) {
		super(canvas);
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(390, null);
		return false;
	}
}
