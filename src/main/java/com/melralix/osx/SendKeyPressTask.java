/*
 * Sends a key to the native view with message 650, as an Object[] of two boxed Integers, keyCode
 * first and type second.
 */
package com.melralix.osx;

class SendKeyPressTask extends BrowserTask {
	protected int keyCode;
	protected int type;

	SendKeyPressTask(NativeBrowserCanvas canvas, int keyCode, int type) {
		super(canvas);
		this.keyCode = keyCode;
		this.type = type;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(650, new Object[] { new Integer(keyCode), new Integer(type) });
		return false;
	}
}
