/*
 * Sends the focus value, boxed as an Integer, to the native view with message 680 once a view
 * exists.
 */
package com.melralix.osx;

class FocusTask extends BrowserTask {
	protected int focus;

	FocusTask(NativeBrowserCanvas canvas, int focus) {
		super(canvas);
		this.focus = focus;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(680, new Integer(focus));
		return false;
	}
}
