/*
 * Represents one discovered root device. The constructor downloads the description at the location
 * URL, reads an optional URLBase and builds the DeviceNode tree beneath it. Services resolve their
 * relative URLs through this object, and observers are told when the registry replaces it.
 */
package com.zalrelix.upnp;

import com.zalrelix.utility.DocumentWrapper;
import com.zalrelix.utility.URLReader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class RootDevice {
	private DeviceRegistry registry;
	private InetAddress localAddress;
	private URL location;
	private URL baseUrl;
	private DeviceNode device;
	
	protected List listeners = Collections.synchronizedList(new ArrayList());

	protected RootDevice(DeviceRegistry registry, InetAddress localAddress, URL location) throws MalformedURLException, IOException {
		this.registry = registry;
		this.localAddress = localAddress;
		this.location = location;
		DocumentWrapper doc = new DocumentWrapper(location);
		Node baseElement = doc.getChild("URLBase");
		if (baseElement != null) {
			String base = doc.getValue(baseElement).trim();
			// A blank URLBase is treated as absent, which leaves baseUrl null.
			if (base.length() > 0)
				baseUrl = new URL(base);
		}
		
		Log.getStream().println("\tRelative URL for root - " + (baseUrl == null ? "Not specified" : baseUrl.toString()));
		
		device = new DeviceNode(doc, this, doc.getChild("Device"), "\t");
	}
	
	protected String resolveUrl(String path) {
		String base = baseUrl == null ? null : baseUrl.toString();
		// Combines the description location, the base (null when absent) and the path through
		// URLReader. Every ServiceNode URL passes through here when the node is built.
		return URLReader.getAbsoluteURL(location.toString(), base, path);
	}
	
	protected DeviceRegistry getRegistry() {
		return registry;
	}
	
	protected InetAddress getLocalAddress() {
		return localAddress;
	}
	
	protected URL getLocation() {
		return location;
	}
	
	protected void notifyListeners(boolean removed) {
		// Callbacks run while the list lock is held, so adding or removing an observer from
		// another thread waits until notification ends.
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++)
				((RootDeviceObserver) listeners.get(i)).onRootDeviceChanged(this, removed);
		}
	}
	
	protected DeviceNode getDevice() {
		return device;
	}
	
	protected void addListener(RootDeviceObserver l) {
		listeners.add(l);
	}
	
	protected void removeListener(RootDeviceObserver l) {
		listeners.remove(l);
	}
}
