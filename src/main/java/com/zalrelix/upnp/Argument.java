package com.zalrelix.upnp;

/**
 * One named value passed to or returned by a UPnP action.
 */
public class Argument
{
	private final String name;
	private final String value;

	public Argument(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
