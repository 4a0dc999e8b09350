/*
 * Builds an in-memory tree for one device from its description document. Each node reads its type
 * and friendly name, creates a ServiceNode for every element under ServiceList, and creates a
 * child DeviceNode for every element under DeviceList. Each addition is logged with an indent that
 * grows by one tab per level. Every node shares the same RootDevice, which resolves relative URLs
 * for the services below it.
 */
package com.zalrelix.upnp;

import com.zalrelix.utility.DocumentWrapper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeviceNode {
	private RootDevice root;
	private String deviceType;
	private String friendlyName;
	private List devices = new ArrayList();
	private List services = new ArrayList();
	private DocumentWrapper wrapper;

	protected DeviceNode(DocumentWrapper doc, RootDevice root, Node node, String indent) {
		this.root = root;
		this.wrapper = doc;
		deviceType = doc.getValue(doc.getChild(node, "DeviceType")).trim();
		friendlyName = doc.getValue(doc.getChild(node, "FriendlyName")).trim();
		
        Log.getStream().println(indent + "Device Added\n" +
        		indent + "\tFriendly Name: " + friendlyName + "\n" +
        		indent + "\tType: " + deviceType);
		Node serviceList = doc.getChild(node, "ServiceList");
		if (serviceList != null) {
			NodeList list = serviceList.getChildNodes();
			
			// Only element children are taken, so whitespace text nodes between tags are skipped.
			for (int i = 0; i < list.getLength(); i++) {
				Node child = list.item(i);
				if (doc.isElement(child))
					services.add(new ServiceNode(doc, this, child, indent + "\t"));
			}
		}

		// Services are built before child devices, so a node's services are fetched and logged
		// ahead of its subtree.
		Node deviceList = doc.getChild(node, "DeviceList");
		if (deviceList != null) {
			NodeList list = deviceList.getChildNodes();
			
			for (int i = 0; i < list.getLength(); i++) {
				Node child = list.item(i);
				if (doc.isElement(child))
					devices.add(new DeviceNode(doc, root, child, indent + "\t"));
			}
		}
	}

	protected String resolveUrl(String path) {
		return root.resolveUrl(path);
	}
	
	protected RootDevice getRoot() {
		return root;
	}
	
	protected String getDeviceType() {
		return deviceType;
	}
	
	protected String getFriendlyName() {
		return friendlyName;
	}
	
	protected DeviceNode[] getDevices() {
		DeviceNode[] d = new DeviceNode[devices.size()];
		devices.toArray(d);
		return d;
	}

	/**
	 * Searches depth-first in pre-order with a case-insensitive type test. This node is checked
	 * first, then each child subtree in document order, and the first match wins. Returns null
	 * when nothing in the subtree matches.
	 */
	protected DeviceNode findDevice(String type) {
		if (getDeviceType().equalsIgnoreCase(type))
			return this;
		
		DeviceNode[] array = getDevices();
		for (int i = 0; i < array.length; i++) {
			DeviceNode d = array[i].findDevice(type);
			if (d != null)
				return d;
		}

		return null;
	}

	/**
	 * Searches only this node's own services, not those of child devices, and ignores case.
	 */
	protected ServiceNode findService(String type) {
		ServiceNode[] array = getServices();
		for (int i = 0; i < array.length; i++)
			if (array[i].getServiceType().equalsIgnoreCase(type))
				return array[i];

		return null;
	}
	
	protected ServiceNode[] getServices() {
		ServiceNode[] s = new ServiceNode[services.size()];
		services.toArray(s);
		return s;
	}
}
