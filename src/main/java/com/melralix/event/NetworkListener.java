/*
 * Receives a browser's network notices, each as a NetworkEvent; NetworkManager's functors call
 * these methods, and NetworkAdapter gives empty defaults to extend.
 */
package com.melralix.event;

import java.util.EventListener;

public interface NetworkListener extends EventListener {
	public void onProgressChange(NetworkEvent e);

	public void onDocumentLoad(NetworkEvent e);

	public void onDocumentComplete(NetworkEvent e);

	public void onNetworkStatus(NetworkEvent e);

	public void onNetworkError(NetworkEvent e);

	public void onHTTPResponse(NetworkEvent e);

	public void onHTTPInterceptHeaders(NetworkEvent e);
}
