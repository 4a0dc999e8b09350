package com.melralix.osx;

import com.melralix.event.NetworkEvent;

/**
 * A network error.
 */
class LinkChangeRunnable extends CanvasEvent {
	protected int errorCode;

	LinkChangeRunnable(NativeBrowserCanvas canvas, int errorCode) {
		super(canvas);
		this.errorCode = errorCode;
	}

	public void propogate() {
		NetworkEvent e = new NetworkEvent(canvas);
		e.setStatus(errorCode);
		canvas.networkManager.propogate(canvas.networkManager.new NetworkError(), e);
	}
}
