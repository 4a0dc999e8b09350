/*
 * Sends the url and cookie strings as a two-element array, url first, once the canvas has a native
 * handle; task returns true until then.
 */
package com.melralix.osx;

class SetURLCookie extends BrowserTask {
	protected String url;
	protected String cookie;

	SetURLCookie(NativeBrowserCanvas canvas, String url, String cookie) {
		super(canvas);
		this.url = url;
		this.cookie = cookie;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(660, new Object[] { url, cookie });
		return false;
	}
}
