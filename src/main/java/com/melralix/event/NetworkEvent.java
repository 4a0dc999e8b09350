/*
 * Carries one network notice of a browser to NetworkListeners; a sender fills only the fields its
 * notice needs, and the rest keep their defaults of empty strings and zeros. The second
 * constructor attaches request headers that a listener of onHTTPInterceptHeaders may rewrite,
 * while with the first constructor getMutableRequestHeaders returns null.
 */
package com.melralix.event;

import com.melralix.MutableRequestHeaders;

import java.util.EventObject;

/**
 * A network event of a browser: progress, document load and stop, status, error and HTTP response.
 */
public class NetworkEvent extends EventObject {
	protected String url = "";
	protected int progress;
	protected int maxProgress;
	protected int status;
	protected String headers = "";
	protected String postData = "";
	protected int transactionID;
	protected MutableRequestHeaders requestHeaders;

	public NetworkEvent(Object source) {
		super(source);
	}

	public NetworkEvent(Object source, MutableRequestHeaders requestHeaders) {
		super(source);
		this.requestHeaders = requestHeaders;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public int getProgress() {
		return progress;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * Both values are stored as given; nothing keeps progress within maxProgress, and a zero
	 * maximum is passed on unchanged, so a listener computing a percentage must check for it.
	 */
	public void setProgress(int progress, int maxProgress) {
		this.progress = progress;
		this.maxProgress = maxProgress;
	}

	/**
	 * @return the network status, error code or HTTP status of the event
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public int getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(int transactionID) {
		this.transactionID = transactionID;
	}

	public MutableRequestHeaders getMutableRequestHeaders() {
		return requestHeaders;
	}
}
