/*
 * Builds a ProtocolEvent and lets dispatchProtocolEvent choose the listener registered for the
 * URL's scheme.
 */
package com.melralix.osx;

import com.melralix.event.ProtocolEvent;

/**
 * A request of a registered protocol, for its ProtocolListener.
 */
class ProtocolOpenThread extends CanvasEvent {
	protected String url;
	protected int requestId;
	protected int statusDetail;
	protected int requestStatus;

	ProtocolOpenThread(NativeBrowserCanvas canvas, String url, int requestId, int statusDetail, int requestStatus) {
		super(canvas);
		this.url = url;
		this.requestId = requestId;
		this.statusDetail = statusDetail;
		this.requestStatus = requestStatus;
	}

	public void propogate() {
		// The event takes requestStatus first, then url, requestId and statusDetail, which differs
		// from the constructor's order.
		canvas.dispatchProtocolEvent(new ProtocolEvent(canvas, requestStatus, url, requestId, statusDetail));
	}
}
