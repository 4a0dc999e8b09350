package qnext.services.support;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * The calls through which the client starts, stops and wires the client half of a service.
 */
public final class ClientNode {
    private ClientNode() {
    }

    public static DefaultMutableTreeNode getNode(PeerClient client) {
        return client.getNode();
    }

    public static String getName(PeerClient client) {
        return client.getName();
    }

    public static Dimension getMinimumSize(PeerClient client) {
        return client.getMinimumSize();
    }

    /**
     * A plug-in shows itself in its panel of the zone; any other client needs no panel.
     */
    public static boolean isPlugin(PeerClient client) {
        return client.requiresComponent();
    }

    public static boolean requiresConnection(PeerClient client) {
        return client.requiresConnection();
    }

    public static void setApi(PeerClient client, ClientAPI api) {
        client.setAPI(api);
    }

    public static boolean start(PeerClient client, BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor) {
        return client.initializeClient(node, panel, descriptor);
    }

    public static void activate(PeerClient client) {
        client.zoneActivate(true);
    }

    public static void close(PeerClient client) {
        client.closeClient();
    }
}
