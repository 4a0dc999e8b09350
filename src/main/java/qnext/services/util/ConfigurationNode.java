package qnext.services.util;

import java.awt.Insets;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerConfiguration;

/**
 * The calls through which the client reads a service configuration for its lists and layouts.
 */
public final class ConfigurationNode {
    private ConfigurationNode() {
    }

    public static DefaultMutableTreeNode getNode(PeerConfiguration configuration) {
        return configuration.getNode();
    }

    /**
     * Only services that can take part in a zone, as its main or a supporting service, are listed.
     */
    public static boolean isListed(PeerConfiguration configuration) {
        return configuration.isMainService() || configuration.isSupportingService();
    }

    public static Insets getAnchorInsets(PeerConfiguration configuration) {
        return configuration.getDefaultLocation();
    }
}
