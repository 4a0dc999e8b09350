package com.zalrelix.upnp;

/**
 * Told by DeviceRegistry of each root device whose description was read.
 */
public interface RootDeviceListener
{
	public void rootDeviceAdded(RootDevice root);
}
