/*
 * Holds the mappings the program wants and the router services that should carry them. Each change
 * is recorded in a MappingList and pushed to every registered PortMappingService. A handler
 * registered later is given every recorded request, so discovery may come before or after the
 * requests. Methods that change state are synchronized on the manager.
 */
package com.zalrelix.upnp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PortMappingManager {
	private DeviceRegistry gateway;
	private MappingList mappings = new MappingList();
	private List handlers = Collections.synchronizedList(new ArrayList()); 

	protected PortMappingManager(DeviceRegistry gateway) {
		this.gateway = gateway;
	}
	
	public int getHandlerCount() {
		return handlers.size();
	}

	public int getMappingCount() {
		return mappings.size();
	}
	
	public PortMappingRequest getMapping(int index) {
		return mappings.get(index);
	}
	
	/**
	 * Drops only the local request; the router is not contacted. The probe request matches by port
	 * and protocol alone.
	 */
	public synchronized boolean forgetMapping(int port, boolean tcp) {
		PortMappingRequest p = new PortMappingRequest(port, tcp, false, false, null);
		return mappings.remove(p);
	}
	
	/**
	 * Asks handlers in registration order and returns the first non-null answer, or null when none
	 * reports the mapping.
	 */
	public PortMappingEntry findMapping(int port, boolean tcp) {
		PortMappingEntry entry = null;
		Object[] array = handlers.toArray();
		
		for (int i = 0; i < array.length; i++) {
			entry = ((PortMappingService) array[i]).getSpecificPortMapping(port, tcp);
			if (entry != null)
				break;
		}
		
		return entry;
	}
	
	protected synchronized void addHandler(PortMappingService m) {
		if (handlers.contains(m))
			return;
		
		// This service-type comparison is case-sensitive, unlike the one in
		// ServiceNode.createHandler.
		if (handlers.size() > 0 && m.getService().getServiceType().equals("urn:schemas-upnp-org:service:WANPPPConnection:1")) {
			// A PPP connection service is skipped once another handler is registered
			return;
		}
		
		handlers.add(m);
		
		// Replays every recorded request so the new handler matches mappings made before it
		// appeared.
		for (int i = 0; i < mappings.size(); i++) {
			PortMappingRequest map = mappings.get(i);
			
			if (map.isAdd())
				m.addPortMapping(map.getPort(), map.isTcp(), map.isEnabled(), map.getDescription());
			else
				m.deletePortMapping(map.getPort(), map.isTcp());
		}
	}
	
	protected synchronized void removeHandler(PortMappingService m) {
		if (handlers.contains(m))
			handlers.remove(m);
	}
			
	public synchronized void addMapping(int port, boolean tcp, boolean enabled, String description) {
		PortMappingRequest mapping = new PortMappingRequest(port, tcp, enabled, true, description);

		if (mappings.add(mapping)) {
			Log.getStream().println("Adding port mapping: " + port + (tcp ? " TCP" : " UDP"));

			for (int i = 0; i < handlers.size(); i++)
				((PortMappingService) handlers.get(i)).addPortMapping(port, tcp, enabled, description);
		} else {
			Log.getStream().println("Failure to add port mapping: " + port + (tcp ? " TCP" : " UDP"));
		}
	}

	/**
	 * Returns true only when the local request existed and the router's entry for this port and
	 * protocol points at host; then every handler deletes it. If the local request existed but the
	 * router's host differs, it is still dropped locally and false is returned. For example, port
	 * 8080 TCP mapped to another host leaves the router unchanged.
	 */
	public synchronized boolean removeMapping(int port, boolean tcp, String host) {
		PortMappingRequest mapping = new PortMappingRequest(port, tcp, false, false, null);

		if (mappings.remove(mapping)) {
			Log.getStream().println("Removing port mapping: " + port + (tcp ? " TCP" : " UDP"));

			// Only delete the router's mappings when the existing
			// mapping points at the given host.
			PortMappingEntry bridge = findMapping(port, tcp);
			if (bridge != null && bridge.getHost() != null && bridge.getHost().equals(host)) {
				for (int i = 0; i < handlers.size(); i++)
					((PortMappingService) handlers.get(i)).deletePortMapping(port, tcp);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Unlike removeMapping, this deletes on every handler whether or not a local request existed,
	 * and whatever host the router entry points at.
	 */
	public synchronized void deleteMapping(int port, boolean tcp) {
		PortMappingRequest mapping = new PortMappingRequest(port, tcp, false, false, null);
		mappings.remove(mapping);

		Log.getStream().println("Removing port mapping: " + port + (tcp ? " TCP" : " UDP"));

		for (int i = 0; i < handlers.size(); i++)
			((PortMappingService) handlers.get(i)).deletePortMapping(port, tcp);
	}
}
