/*
 * Unlike the other tasks, this one takes its message code from the caller; the position goes with
 * it, boxed as an Integer.
 */
package com.melralix.osx;

class ScrollToTask extends BrowserTask {
	protected int message;
	protected int position;

	ScrollToTask(NativeBrowserCanvas canvas, int message, int position) {
		super(canvas);
		this.message = message;
		this.position = position;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(message, new Integer(position));
		return false;
	}
}
