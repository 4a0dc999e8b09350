/*
 * Carries an HTTP response's status, headers, URL and post data to the canvas's network listeners.
 */
package com.melralix.osx;

import com.melralix.event.NetworkEvent;

/**
 * An HTTP response.
 */
class HttpResponseRunnable extends CanvasEvent {
	protected int status;
	protected String headers;
	protected String url;
	protected String postData;

	HttpResponseRunnable(NativeBrowserCanvas canvas, int status, String headers, String url, String postData) {
		super(canvas);
		this.status = status;
		this.headers = headers;
		this.url = url;
		this.postData = postData;
	}

	/**
	 * All four values are copied onto one NetworkEvent before the NetworkHttpResponse callback
	 * runs, so listeners see them together.
	 */
	public void propogate() {
		NetworkEvent e = new NetworkEvent(canvas);
		e.setStatus(status);
		e.setHeaders(headers);
		e.setURL(url);
		e.setPostData(postData);
		canvas.networkManager.propogate(canvas.networkManager.new NetworkHttpResponse(), e);
	}
}
