/*
 * Passes a native error code to the network listeners; the code travels in the event's status
 * field, in the same way NetworkStatusRunnable's status does.
 */
package com.melralix.osx;

import com.melralix.event.NetworkEvent;

/**
 * A network error.
 */
class NetworkErrorRunnable extends CanvasEvent {
	protected int errorCode;

	NetworkErrorRunnable(NativeBrowserCanvas canvas, int errorCode) {
		super(canvas);
		this.errorCode = errorCode;
	}

	public void propogate() {
		NetworkEvent e = new NetworkEvent(canvas);
		e.setStatus(errorCode);
		canvas.networkManager.propogate(canvas.networkManager.new NetworkError(), e);
	}
}
