/*
 * Stores requested port mappings, identified by port and protocol only. Compound steps lock the
 * list itself, which is the same monitor the synchronized wrapper uses, so each find-then-change
 * runs as one step.
 */
package com.zalrelix.upnp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MappingList {
	List entries = Collections.synchronizedList(new ArrayList());

	protected MappingList() {
	}

	protected int size() {
		return entries.size();
	}
	
	protected PortMappingRequest get(int index) {
		return (PortMappingRequest) entries.get(index);
	}

	protected PortMappingRequest find(PortMappingRequest q) {
		synchronized(entries) {
			for (int i = 0; i < entries.size(); i++) {
				PortMappingRequest map = (PortMappingRequest) entries.get(i);
				if (map.getPort() == q.getPort() && map.isTcp() == q.isTcp())
					return map;
			}
		}
		return null;
	}

	/**
	 * Replaces any request with the same port and protocol before appending, so add keeps one
	 * request per pair. Returns true in every case.
	 */
	protected boolean add(PortMappingRequest mapping) {
		synchronized(entries) {
			PortMappingRequest existing = find(mapping);
			if (existing != null)
				remove(existing);

			entries.add(mapping);
			return true;
		}
	}

	protected boolean remove(PortMappingRequest mapping) {
		synchronized(entries) {
			PortMappingRequest existing = find(mapping);
			if (existing == null)
				return false;
			
			entries.remove(existing);
			return true;
		}
	}
}
