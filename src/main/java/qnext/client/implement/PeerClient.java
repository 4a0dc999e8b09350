package qnext.client.implement;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.PeerServiceDescriptor;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * Contract for the client half of a service: it runs in the panel of a joined zone and talks to
 * the service on the host through its broadcast node.
 */
public interface PeerClient {
	// Tree operations
	public DefaultMutableTreeNode getNode();
	public String getName();
	public String getIdentification();
	public String getVersion();

	// Client requirements
	public boolean isStreamable();
	public boolean requiresConnection();
	public boolean requiresComponent();
	public Dimension getMinimumSize();

	// API loaded requirements
	public void setAPI(ClientAPI api);
	public boolean initializeClient(BroadcastNode broadcastNode, JPanel component, PeerServiceDescriptor descriptor);
	public void closeClient();
	public boolean parseData(BroadcastNode broadcastNode, Object data);

	// Thread and zone notifications
	public void threadInitialized(BroadcastNode broadcastNode, Object reserved);
	public void threadClosing(Object reserved);
	public void threadFailed(Object reserved);
	public void zoneActivate(boolean active);
	/** The zone's "search" parameter (ClientAPI.getParam) is new: a client that searches applies it. */
	public void initializeSearchCriteria();
	public void attachingPeerClient(PeerClient peerClient);
	public void detachingPeerClient(PeerClient peerClient);
}
