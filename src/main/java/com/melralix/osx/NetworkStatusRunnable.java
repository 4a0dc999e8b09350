/*
 * Passes a network status value to the canvas's network listeners through a NetworkStatus
 * callback, set as the NetworkEvent's status.
 */
package com.melralix.osx;

import com.melralix.event.NetworkEvent;

/**
 * A change of the network status.
 */
class NetworkStatusRunnable extends CanvasEvent {
	protected int status;

	NetworkStatusRunnable(NativeBrowserCanvas canvas, int status) {
		super(canvas);
		this.status = status;
	}

	public void propogate() {
		NetworkEvent e = new NetworkEvent(canvas);
		e.setStatus(status);
		canvas.networkManager.propogate(canvas.networkManager.new NetworkStatus(), e);
	}
}
