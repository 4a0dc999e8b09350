/*
 * Passes the proxy autoconfiguration URL to the native view once the view exists.
 */
package com.melralix.osx;

class AutoconfigureProxyTask extends BrowserTask {
	protected String url;

	AutoconfigureProxyTask(NativeBrowserCanvas canvas, String url) {
		super(canvas);
		this.url = url;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(470, url);
		return false;
	}
}
