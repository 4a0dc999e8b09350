package com.melralix.linux;

import com.melralix.ProxySetting;

class SetProxyProtocolTask extends CanvasTask {
	private ProxySetting proxy;

	public SetProxyProtocolTask(MozillaBrowserCanvas canvas, ProxySetting proxy) {
		super(canvas);
		this.proxy = proxy;
	}

	public boolean task(TaskContext tc) {
		if (canvas.getNativePointer() != 0) {
			NativeMozillaLibrary.setProxySettings(proxy.getHost(), proxy.getPort(), proxy.getProtocol());
			return false; // Ok - we are done
		}
		return true; // no mozilla instance yet - wait for it.
	}
}
