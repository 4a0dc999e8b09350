package com.melralix;

/**
 * The headers of an outgoing HTTP request, which a NetworkListener may change before it is sent.
 */
public class MutableRequestHeaders {
	protected final String original;
	protected String headers;

	public MutableRequestHeaders(String headers) {
		this.original = headers;
		this.headers = headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	/**
	 * @return the headers as the listeners left them
	 */
	public String getChanged() {
		return headers;
	}

	public String toString() {
		return original;
	}
}
