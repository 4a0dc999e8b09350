/*
 * Declares the contract for a service attached to a tree node. It reports its names, versions and
 * icons, starts against server and client version strings, and is closed with closeService. It
 * parses data arriving for a BroadcastNode, is told as node threads are added and removed, and
 * exposes searchable text and indexable properties.
 */
package qnext.client.implement;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

public interface PeerService {
	// Tree operations
	public DefaultMutableTreeNode getNode();
	public String toString();
	public String getName();
	public String getIdentification();
	public String getVersion();
	public String getClientIdentification();
	public String getClientVersion();
	public String getConfigurationIdentification();
	public String getConfigurationVersion();	
	public Icon getConfigurationIcon();
	public Icon getWizardIcon();
	public Icon getContactIcon();
	
	// API loaded requirements
	public boolean initializeService(String serverVersion, String clientVersion);
	public void closeService();
	public void setAPI(ServiceAPI api);
	public boolean parseData(BroadcastNode node, Object data);
	
	// Thread added to server
	public void threadAdded(BroadcastNode node, int nodeID);
	public void threadRemoved(BroadcastNode node, int nodeID);
	
	// Where to get searchable text
	public String getContentSearchData();
	
	// Indexable properties
	public Hashtable getProperties();
}
