package com.zalrelix.upnp;

/**
 * Holds one mapping as a router reports it, built from SOAP replies by PortMappingService. For
 * example, toString gives "Port: 8080 TCP, Host: h, Enabled: true, Desc: d".
 */
public final class PortMappingEntry {
	private int port;
	/**
	 * True for TCP, false for UDP.
	 */
	private boolean tcp;
	private String host, description;
	private boolean enabled;
	
	protected PortMappingEntry(int port, boolean tcp, String host, String description, boolean enabled) {
		this.port = port;
		this.tcp = tcp;
		this.host = host;
		this.description = description;
		this.enabled = enabled;
	}
	
	public String toString() {
		return  "Port: " + port + (tcp ? " TCP" : " UDP") +
				", Host: " + host +
				", Enabled: " + enabled +
				", Desc: " + description;
	}
	
	public boolean isTcp() {
		return tcp;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getPort() {
		return port;
	}

	public String getHost() {
		return host;
	}

	public String getDescription() {
		return description;
	}
}
