/*
 * Turns port-mapping operations into UPnP actions on one connection service: each call looks up
 * the named action on the ServiceNode, fills in its arguments and executes it. Failures are
 * absorbed. Add and delete return false, a single lookup returns null, and listing stops at the
 * first error.
 */
package com.zalrelix.upnp;

import java.util.ArrayList;
import java.util.List;

public class PortMappingService implements MappingHandler {
	private ServiceNode service;
	
	protected PortMappingService(ServiceNode service) {
		this.service = service;
	}

	public ServiceNode getService() {
		return service;
	}
	
	/**
	 * Returns false when the service has no AddPortMapping action or the invocation throws.
	 */
	protected boolean addPortMapping(int port, boolean tcp, boolean enabled, String description) {
		try {
			Action add = service.findAction("AddPortMapping");
			if (add == null)
				return false;
			
			ActionInvocation invocation = add.createInvocation();
			invocation.addArgument(new Argument("NewRemoteHost", ""));
			// The external and internal ports are the same number.
			invocation.addArgument(new Argument("NewExternalPort", "" + port));
			invocation.addArgument(new Argument("NewProtocol", tcp ? "TCP" : "UDP"));
			invocation.addArgument(new Argument("NewInternalPort", "" + port));
			// The internal client is the local address the root device was discovered on.
			invocation.addArgument(new Argument("NewInternalClient", service.getDevice().getRoot().getLocalAddress().getHostAddress()));
			invocation.addArgument(new Argument("NewEnabled", enabled ? "1" : "0"));
			invocation.addArgument(new Argument("NewPortMappingDescription", description));
			invocation.addArgument(new Argument("NewLeaseDuration", "0"));

			invocation.execute();
		} catch (Throwable t) {
			return false;
		}

		return true;
	}

	/**
	 * Identifies the mapping by external port and protocol, with the same empty remote host used
	 * when adding.
	 */
	protected boolean deletePortMapping(int port, boolean tcp) {
		try {
			Action add = service.findAction("DeletePortMapping");
			if (add == null)
				return false;
			
			ActionInvocation invocation = add.createInvocation();
			invocation.addArgument(new Argument("NewRemoteHost", ""));
			invocation.addArgument(new Argument("NewExternalPort", "" + port));
			invocation.addArgument(new Argument("NewProtocol", tcp ? "TCP" : "UDP"));

			invocation.execute();
		} catch (Throwable t) {
			return false;
		}

		return true;
	}

	protected PortMappingEntry getSpecificPortMapping(int port, boolean tcp) {
		try {
			Action add = service.findAction("GetSpecificPortMappingEntry");
			if (add == null)
				return null;
			
			ActionInvocation invocation = add.createInvocation();
			invocation.addArgument(new Argument("NewRemoteHost", ""));
			invocation.addArgument(new Argument("NewExternalPort", "" + port));
			invocation.addArgument(new Argument("NewProtocol", tcp ? "TCP" : "UDP"));

			Argument[] output = invocation.execute();

			// These defaults apply when the reply omits a field: host null, empty description, and
			// enabled. A non-numeric NewEnabled makes parseInt throw, so the whole lookup returns
			// null.
			String host = null, description = "";
			int enabled = 1;
			
			for (int i = 0; i < output.length; i++) {
				Argument arg = output[i];
				String name = arg.getName();
				if (name == null)
					continue;
				
				if (name.equalsIgnoreCase("NewInternalClient"))
					host = arg.getValue();
				else if (name.equalsIgnoreCase("NewPortMappingDescription"))
					description = arg.getValue();
				else if (name.equalsIgnoreCase("NewEnabled"))
					enabled = Integer.parseInt(arg.getValue());
			}
			
			// Only a NewEnabled of exactly 1 counts as enabled; 0 or any other number means
			// disabled.
			return new PortMappingEntry(port, tcp, host, description, enabled == 1);
		} catch (Throwable t) {
			return null;
		}
	}
	
	/**
	 * Walks the router's mapping table by index from 0 and reads at most 512 entries. It stops at
	 * the first failed invocation. Without the action, an empty array is returned.
	 */
	protected PortMappingEntry[] getPortMappings() {
		Action add = service.findAction("GetGenericPortMappingEntry");
		if (add == null)
			return new PortMappingEntry[0];

		List list = new ArrayList();
		PortMappingEntry last = null;

		for (int index = 0; index < 512; index++) {
			try {
				ActionInvocation invocation = add.createInvocation();
				invocation.addArgument(new Argument("NewPortMappingIndex", "" + index));
	
				Argument[] output = invocation.execute();
	
				int port = 0;
				String host = null, description = "";
				boolean tcp = false;
				int enabled = 1;
				
				for (int i = 0; i < output.length; i++) {
					Argument arg = output[i];
					String name = arg.getName();
					if (name == null)
						continue;
					
					if (name.equalsIgnoreCase("NewExternalPort"))
						port = Integer.parseInt(arg.getValue());
					else if (name.equalsIgnoreCase("NewProtocol"))
						tcp = arg.getValue().equalsIgnoreCase("TCP");
					else if (name.equalsIgnoreCase("NewInternalClient"))
						host = arg.getValue();
					else if (name.equalsIgnoreCase("NewPortMappingDescription"))
						description = arg.getValue();
					else if (name.equalsIgnoreCase("NewEnabled"))
						enabled = Integer.parseInt(arg.getValue());
				}
				
				// Make sure we're actually progressing through the list
				if (last != null && last.getPort() == port && last.isTcp() == tcp)
					break;
				
				// For example, if index 3 repeats the port and protocol of index 2, the check
				// above ends the loop and index 3 is not stored.
				last = new PortMappingEntry(port, tcp, host, description, enabled == 1);
				list.add(last);
			} catch (Throwable t) {
				break;
			}
		}
		
		PortMappingEntry[] maps = new PortMappingEntry[list.size()];
		list.toArray(maps);
		
		return maps;
	}
}
