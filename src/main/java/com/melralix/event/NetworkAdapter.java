package com.melralix.event;

/**
 * A NetworkListener whose methods do nothing, to extend for the events one needs.
 */
public abstract class NetworkAdapter implements NetworkListener {
	public void onProgressChange(NetworkEvent e) {
	}

	public void onDocumentLoad(NetworkEvent e) {
	}

	public void onDocumentComplete(NetworkEvent e) {
	}

	public void onNetworkStatus(NetworkEvent e) {
	}

	public void onNetworkError(NetworkEvent e) {
	}

	public void onHTTPResponse(NetworkEvent e) {
	}

	public void onHTTPInterceptHeaders(NetworkEvent e) {
	}
}
