/*
 * Client-side API for one zone. It is tied to a ZoneContext, which supplies the zone parameters,
 * the activity state and the server that holds per-service instance data. The instance data key
 * joins the client, zone and peer service descriptor, so each peer's service in each zone gets its
 * own stored value. Calls on a BroadcastNode are forwarded to that node.
 */
package qnext.services.api;

import qnext.client.user.PeerServiceDescriptor;
import qnext.client.zone.ThreadController;
import qnext.client.zone.ZoneContext;

/**
 * Common services for client side features.
 *
 *
 */
public final class ClientAPI extends CommonAPI {
    public ResourceAPI resource = new ResourceAPI();

    public SkinAPI skin = null;

    private ZoneContext zoneContext = null;

    public ClientAPI(ZoneContext context) {
        zoneContext = context;
        // The context is used at once here, so a null context throws during construction.
        skin = new SkinAPI(zoneContext.getHost().getServer());
    }

    public Object getUserObject(BroadcastNode uid) {
        return uid.getUserObject();
    }

    public boolean createThread(BroadcastNode uid, Object data) {
        // The thread's parser must be a ThreadController, otherwise the cast throws
        // ClassCastException.
        ThreadController controller = (ThreadController) uid.thread
            .getParser();
        return controller.create(data);
    }

    public int getActiveThreadID(BroadcastNode uid) {
        return uid.getActiveThreadID();
    }

    public String getActiveThreadName(BroadcastNode uid) {
        return uid.getActiveThreadName();
    }

    public boolean getActiveState() {
        return zoneContext.isActive();
    }

    public UDPAPI getUDPManager() {
        // This reads the server field inherited from BaseAPI, which is set through setServer and
        // not by this constructor.
        return server.connectionMonitor.api;
    }

    private String buildInstanceKey(PeerServiceDescriptor descriptor) {
        // For example, client id c1, zone name chat, zone uid 7, client name peerA and local id 3
        // give the key "c1:chat:7:peerA:3".
        return zoneContext.getClientId() + ":"
            + zoneContext.getZone().getZoneName() + ":"
            + zoneContext.getZone().getUid() + ":"
            + descriptor.getClientName() + ":" + descriptor.getLocalID();
    }

    public Object getInstanceData(PeerServiceDescriptor descriptor) {
        return zoneContext.getServer().getResourceStore()
            .get(buildInstanceKey(descriptor));
    }

    public boolean setInstanceData(
        PeerServiceDescriptor descriptor,
        Object data) {
        // Unlike BaseAPI.setInstanceData, this always passes true for the immediate flag.
        return zoneContext.getServer().getResourceStore()
            .put(buildInstanceKey(descriptor), data, true);
    }

    public String getParam(String key) {
        return zoneContext.getParameter(key);
    }
}
