/*
 * Fetches the version list from the server layer and turns it into a VersionList of UpdateFile
 * records. The response data is a flat list read four strings at a time, with the second string
 * parsed as a long. A failed response, or a list whose length is not a multiple of four, leaves
 * both entries and store null.
 */
package qnext.client;

import java.util.ArrayList;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.update.UpdateFile;
import qnext.client.update.VersionList;

public class VersionLoader {

	private ArrayList entries = null;
	private VersionList store = null;
	
	public VersionLoader(QNextServer server) {
		QNextServerLayer.ServerResponse response = server.serverLayer.versionList();
		if (response.getStatus() == 1) {
			this.entries = (ArrayList)response.getData();
			// An 8-element list gives two UpdateFiles, while a 7-element list is dropped whole. An
			// empty list passes, so hasEntries is true and the store is empty.
			if (!(this.entries.size()%4==0)) {
				this.entries = null;
				return;
			}
			this.store = new VersionList(server);
			UpdateFile uf;
			for (int i = 0; i < this.entries.size(); i += 4) {
				uf = new UpdateFile((String)this.entries.get(i), Long.parseLong((String)this.entries.get(i + 1)), (String)this.entries.get(i + 2), null, (String)this.entries.get(i + 3));
				this.store.addJar(uf);
			}
		}
	}
	
	/**
	 * Says only that a well-formed list was received, not that it held any entries.
	 */
	public boolean hasEntries() {
		return (this.entries != null);
	}
	
	public VersionList getStore() {
		return this.store;
	}
	
}
