/*
 * Carries the URL, target frame, headers and post data of a navigation that is about to start.
 * When run, it puts them into a BrowserEvent for the canvas's browser manager.
 */
package com.melralix.osx;

import com.melralix.event.BrowserEvent;

/**
 * A navigation about to start.
 */
class BeforeNavigateRunnable extends CanvasEvent {
	protected String url;
	protected String targetFrame;
	protected String headers;
	protected String postData;

	BeforeNavigateRunnable(NativeBrowserCanvas canvas, String url, String targetFrame, String headers, String postData) {
		super(canvas);
		this.url = url;
		this.targetFrame = targetFrame;
		this.headers = headers;
		this.postData = postData;
	}

	public void propogate() {
		BrowserEvent e = new BrowserEvent(canvas);
		e.setURL(url);
		e.setTargetFrame(targetFrame);
		e.setHeaders(headers);
		e.setPostData(postData);
		// The BeforeNavigate handler is an inner instance of the same browserManager that
		// propagates the event.
		canvas.browserManager.propogate(canvas.browserManager.new BeforeNavigate(), e);
	}
}
