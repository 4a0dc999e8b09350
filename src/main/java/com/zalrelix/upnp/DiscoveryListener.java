package com.zalrelix.upnp;

import java.net.InetAddress;
import java.net.URL;

/**
 * Told of the devices that SSDP finds: the local address they answered on and the location of
 * their description.
 */
public interface DiscoveryListener
{
	public void deviceAdded(InetAddress localAddress, URL location);

	public void deviceUpdated(InetAddress localAddress, URL location);

	public void deviceRemoved(URL location);
}
