/*
 * Once the canvas has a handle, sends the proxy's host, port and protocol as a three-element
 * array. The getters are called inside task, not at construction, so a null proxy fails only when
 * task runs.
 */
package com.melralix.osx;

import com.melralix.ProxySetting;

class SetProxyProtocolTask extends BrowserTask {
	protected ProxySetting proxy;

	SetProxyProtocolTask(NativeBrowserCanvas canvas, ProxySetting proxy) {
		super(canvas);
		this.proxy = proxy;
	}

	public boolean task() {
		if (canvas.getHandle() == 0) {
			return true; // no view yet - wait for it.
		}
		canvas.sendMessage(530, new Object[] { proxy.getHost(), new Integer(proxy.getPort()), new Integer(proxy.getProtocol()) });
		return false;
	}
}
