package qnext.services;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * No-op base for service clients: it keeps what initializeClient hands in, so a subclass
 * overrides only the callbacks it needs.
 */
public class DefaultClient implements PeerClient {
    protected ClientAPI api = null;

    protected BroadcastNode broadcastNode = null;
    protected JPanel component = null;
    protected PeerServiceDescriptor descriptor = null;

    /**
     * The tree node holds this client as its user object and shows it through toString().
     */
    private DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);

    public final DefaultMutableTreeNode getNode() {
        return node;
    }

    public final String toString() {
        return getName();
    }

    public String getName() {
        return "Default Client";
    }

    public String getIdentification() {
        return "DEFAULTCLIENT";
    }

    public String getVersion() {
        return "1.00.00";
    }

    public boolean isStreamable() {
        return false;
    }

    public boolean requiresConnection() {
        return true;
    }

    public boolean requiresComponent() {
        return true;
    }

    public Dimension getMinimumSize() {
        return new Dimension(0, 0);
    }

    public final void setAPI(ClientAPI api) {
        this.api = api;
    }

    /**
     * Keeps the node, the panel and the descriptor, and always reports success.
     */
    public boolean initializeClient(BroadcastNode broadcastNode, JPanel component, PeerServiceDescriptor descriptor) {
        this.broadcastNode = broadcastNode;
        this.component = component;
        this.descriptor = descriptor;
        return true;
    }

    public void closeClient() {
    }

    public boolean parseData(BroadcastNode broadcastNode, Object data) {
        return false;
    }

    public void threadInitialized(BroadcastNode broadcastNode, Object reserved) {
    }

    public void threadClosing(Object reserved) {
    }

    public void threadFailed(Object reserved) {
    }

    public void zoneActivate(boolean active) {
    }

    public void initializeSearchCriteria() {
    }

    public void attachingPeerClient(PeerClient peerClient) {
    }

    public void detachingPeerClient(PeerClient peerClient) {
    }
}
