/*
 * Sends the show flag, boxed as a Boolean, to the canvas's view once a native handle exists; task
 * returns true while waiting.
 */
package com.melralix.osx;

class ShowScrollBarsTask extends BrowserTask {
	protected boolean show;

	ShowScrollBarsTask(NativeBrowserCanvas canvas, boolean show) {
		super(canvas);
		this.show = show;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(610, Boolean.valueOf(show));
		return false;
	}
}
