package com.zalrelix.upnp;

/**
 * Told of the progress of UPnP (Log.addStateListener): Log.STATE_SEARCHING once the SSDP search
 * is sent, Log.STATE_READY each time a gateway that maps ports is found.
 */
public interface StateListener
{
	public void onStateChanged(int state);
}
