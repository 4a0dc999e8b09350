package com.zalrelix.upnp;

/**
 * A mapping asked of the gateways: add (or delete) the forwarding of port for TCP or UDP.
 */
public class PortMappingRequest
{
	private final int port;
	private final boolean tcp;
	private final boolean enabled;
	private final boolean add;
	private final String description;

	public PortMappingRequest(int port, boolean tcp, boolean enabled, boolean add, String description)
	{
		this.port = port;
		this.tcp = tcp;
		this.enabled = enabled;
		this.add = add;
		this.description = description;
	}

	public int getPort()
	{
		return port;
	}

	public boolean isTcp()
	{
		return tcp;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public boolean isAdd()
	{
		return add;
	}

	public String getDescription()
	{
		return description;
	}
}
