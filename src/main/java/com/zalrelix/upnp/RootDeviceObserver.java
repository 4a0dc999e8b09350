package com.zalrelix.upnp;

/**
 * Told when a root device changes; removed is true when another root replaces it.
 */
public interface RootDeviceObserver
{
	public void onRootDeviceChanged(RootDevice root, boolean removed);
}
