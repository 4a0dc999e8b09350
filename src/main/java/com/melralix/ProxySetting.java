package com.melralix;

/**
 * A proxy server for one protocol (a flag such as 1, 2, 4, 8, 16, or 31 for all of them).
 */
public class ProxySetting {
	protected String host = "";
	protected int port;
	protected int protocol;

	public ProxySetting() {
	}

	public ProxySetting(ProxySetting other) {
		this.host = other.host;
		this.port = other.port;
		this.protocol = other.protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}
}
