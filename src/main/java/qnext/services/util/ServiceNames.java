package qnext.services.util;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerService;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

/**
 * The calls through which the client reads the names of a server half and starts, stops and
 * wires it. Names here are the identifications the host lists are searched by.
 */
public final class ServiceNames {
    private ServiceNames() {
    }

    public static DefaultMutableTreeNode getNode(PeerService service) {
        return service.getNode();
    }

    /**
     * The name the service's configuration is listed under in the host configurations.
     */
    public static String getName(PeerService service) {
        return service.getConfigurationIdentification();
    }

    public static String getServiceName(PeerService service) {
        return service.getIdentification();
    }

    public static String getClientName(PeerService service) {
        return service.getClientIdentification();
    }

    public static String getClientVersion(PeerService service) {
        return service.getClientVersion();
    }

    public static String getConfigurationId(PeerService service) {
        return service.getConfigurationIdentification();
    }

    public static Icon getIcon(PeerService service) {
        return service.getConfigurationIcon();
    }

    /**
     * What a drag from the service list carries: the service identification.
     */
    public static String getTransferData(PeerService service) {
        return service.getIdentification();
    }

    public static void setApi(PeerService service, ServiceAPI api) {
        service.setAPI(api);
    }

    public static boolean start(PeerService service, String data, String serverData) {
        return service.initializeService(data, serverData);
    }

    public static void stop(PeerService service) {
        service.closeService();
    }

    /**
     * Drops the API handed to the service when its connection leaves the zone.
     */
    public static void release(PeerService service) {
        service.setAPI(null);
    }

    public static void nodeConnected(PeerService service, BroadcastNode node, int nodeId) {
        service.threadAdded(node, nodeId);
    }

    public static void nodeDisconnected(PeerService service, BroadcastNode node, int nodeId) {
        service.threadRemoved(node, nodeId);
    }
}
