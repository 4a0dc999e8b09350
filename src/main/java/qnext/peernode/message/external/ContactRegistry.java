/*
 * Keeps a name-keyed table of ExternalNode contacts for one ExternalClient. Removal also drops the
 * node's menu entries through the client's peer menu API and calls removeNode on it, so entries
 * should leave through removeEntry rather than being taken out of the table directly.
 */
package qnext.peernode.message.external;

import java.util.Enumeration;
import java.util.Hashtable;

public class ContactRegistry {
	private Hashtable entries = new Hashtable();
	private ExternalClient client;

	protected ContactRegistry(ExternalClient client) {
		this.client = client;
	}

	protected ExternalNode findEntry(String name) {
		// Any exception, such as the one Hashtable throws for a null key, yields null.
		try {
			ExternalNode en = (ExternalNode) entries.get(name);
			if( en != null ) return en;
			// protocol 10 looks names up case-insensitively as a fallback
			if( client.getProtocol() == ExternalClient.AIM ) {
				return (ExternalNode) entries.get(name.toLowerCase());
			}
			return null;
		} catch( Exception e ) { return null; }
	}

	protected void addEntry(ExternalNode node) {
		// A second node with the same name replaces the first.
		entries.put(node.getName(), node);
	}

	protected synchronized void removeEntry(ExternalNode node) {
		synchronized( entries ) {
			client.getPeerMenuApi().removeMenuNodes(node.getNode().getUID());
			node.removeNode();
			entries.remove(node.getName());
		}
	}
	
	protected synchronized void clear() {
		synchronized( entries ) {
			Enumeration e = entries.elements();
			while( e.hasMoreElements() ) {
				removeEntry((ExternalNode) e.nextElement());
			}
		}
	}
}
