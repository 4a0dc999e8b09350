/*
 * Sends proxy credentials to the native view with message 670, as an Object[] of username then
 * password, once a view exists.
 */
package com.melralix.osx;

class ProxyAuth extends BrowserTask {
	protected String username;
	protected String password;

	ProxyAuth(NativeBrowserCanvas canvas, String username, String password) {
		super(canvas);
		this.username = username;
		this.password = password;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(670, new Object[] { username, password });
		return false;
	}
}
