package com.melralix.osx;

import com.melralix.event.NetworkEvent;

/**
 * A change of the network status.
 */
class HttpResponseRunnable extends CanvasEvent {
	protected int status;

	HttpResponseRunnable(NativeBrowserCanvas canvas, int status) {
		super(canvas);
		this.status = status;
	}

	public void propogate() {
		NetworkEvent e = new NetworkEvent(canvas);
		e.setStatus(status);
		canvas.networkManager.propogate(canvas.networkManager.new NetworkStatus(), e);
	}
}
