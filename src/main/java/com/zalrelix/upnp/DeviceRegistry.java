/*
 * Keeps one root device per host as SSDP discovery reports locations, builds a RootDevice from
 * each description, and tells registered listeners about it. Listeners are called on a copy of the
 * list, so they can register or leave during a callback.
 */
package com.zalrelix.upnp;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceRegistry implements DiscoveryListener {
	private SsdpSearch router;
	private Map devicesByHost = Collections.synchronizedMap(new HashMap());
	private List listeners = Collections.synchronizedList(new ArrayList());
	
	protected DeviceRegistry() {
		router = new SsdpSearch();
		router.setListener(this);
		router.start();
	}

	public void deviceAdded(InetAddress localAddress, URL location) {
		RootDevice root = (RootDevice) devicesByHost.get(location.getHost());
		// A report for a known host with the same location and local address is ignored. Any other
		// report replaces the old root, and that root's observers are told it was removed.
		if (root != null) {
			if (root.getLocation().equals(location) && root.getLocalAddress().equals(localAddress))
				return;
			
			devicesByHost.remove(location.getHost());
			root.notifyListeners(true);
		}
		
		try {
			Log.getStream().println("UPnP - Adding Root Device\n" +
			        "\tLocation: " + location + "\n" +
			        "\tLocal = " + localAddress.toString());

			root = new RootDevice(this, localAddress, location);
			devicesByHost.put(location.getHost(), root);
			
			List temp = null;
			synchronized(listeners) {
				temp = new ArrayList(listeners);
			}
			
			for (int i = 0; i < temp.size(); i++)
				((RootDeviceListener)temp.get(i)).rootDeviceAdded(root);
		} catch (Throwable e) {
	        Log.getStream().println("ERROR: UPnP - Unable to process root at " + location);
		}
	}

	public void deviceUpdated(InetAddress localAddress, URL location) {
	}

	public void deviceRemoved(URL location) {
	}
	
	protected void addListener(RootDeviceListener l) {
		// The snapshot is taken before the listener is added, and every root known at that moment
		// is then replayed to it.
		List clone = new ArrayList(devicesByHost.values());
		listeners.add(l);
		
		// Notify the listener of any devices we already received
		for (int i = 0; i < clone.size(); i++)
			l.rootDeviceAdded((RootDevice)clone.get(i));
	}

	protected void removeListener(RootDeviceListener l) {
		listeners.remove(l);
	}
}
