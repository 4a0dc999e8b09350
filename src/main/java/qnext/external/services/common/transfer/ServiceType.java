package qnext.external.services.common.transfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * The zone nodes of one peer, each a {@link DataEntry} whose key is its place in the order the nodes
 * came: objects from the peer are handed on under that key, and objects to it go out through the
 * entry of the key.
 */
public class ServiceType {

	/** A peer looked up for a node is created with the node's entry when missing. */
	public static final boolean DEFAULT_TYPE = true;
	public static final boolean DEFAULT_ADDING = true;

	private final List entries = new ArrayList();
	private int nextKey;

	/** The entry of the node; a new one is made when there is none and isAdding is true. */
	public synchronized DataEntry findEntry(boolean isAdding, BroadcastNode node) {
		DataEntry entry = getEntry(node);
		if (null == entry && isAdding) {
			entry = new DataEntry(nextKey++, node);
			entries.add(entry);
		}
		return entry;
	}

	public synchronized DataEntry getEntry(BroadcastNode node) {
		for (Iterator it = entries.iterator(); it.hasNext();) {
			DataEntry entry = (DataEntry) it.next();
			if (entry.getNode() == node) {
				return entry;
			}
		}
		return null;
	}

	public synchronized DataEntry removeEntry(BroadcastNode node) {
		DataEntry entry = getEntry(node);
		if (null != entry) {
			entries.remove(entry);
		}
		return entry;
	}

	public synchronized int getEntryCount() {
		return entries.size();
	}

	/** Sends the object through the entry with that key; false when there is none or it fails. */
	public synchronized boolean putObject(int key, Object object) {
		for (Iterator it = entries.iterator(); it.hasNext();) {
			DataEntry entry = (DataEntry) it.next();
			if (entry.getKey() == key) {
				return entry.send(object);
			}
		}
		return false;
	}

	/** Sends the object through the first entry, while the client is active. */
	public synchronized boolean process(ClientAPI api, Object object) {
		if (entries.isEmpty() || false == api.getActiveState()) {
			return false;
		}
		return ((DataEntry) entries.get(0)).send(object);
	}
}
