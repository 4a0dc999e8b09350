package qnext.external.services.file;

import qnext.external.services.common.configuration.PeerFactory;
import qnext.external.services.common.configuration.PeerRegistry;
import qnext.external.services.common.configuration.RemotePeer;
import qnext.external.services.common.transfer.ServiceType;
import qnext.external.services.file.common.data.config.VirtualFolders;
import qnext.external.services.file.server.FileServerService;
import qnext.external.services.file.tasks.ServerPool;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * The host's half of a file sharing zone. FileShareService doesn't compile yet (its configuration
 * panel is missing), so this joins the service's engine as FileShareService does: the shared
 * folders from the zone's data, the requests through PeerRegistry to the ServerPool, one
 * FileServerService per member. The core loads it from a jar of its services folder (FileZone).
 */
public class FileZoneHost extends DefaultServer implements PeerFactory {
    private PeerRegistry registry;
    private ServerPool pool;

    public String getIdentification() {
        return "PLFTSRV";
    }

    public String getClientIdentification() {
        return "PLFTCLNT";
    }

    public boolean initializeService(String fileData, String xmlData) {
        registry = new PeerRegistry(api, this);
        pool = new ServerPool(registry, api);
        VirtualFolders folders = new VirtualFolders();
        folders.loadFromString(null == xmlData ? fileData : xmlData);
        pool.initDataStore(folders);
        pool.start();
        return true;
    }

    public void closeService() {
        registry.dispose();
        pool.shutdown();
        pool.destroy();
    }

    public boolean parseData(BroadcastNode node, Object data) {
        registry.sendObject(node, data);
        return true;
    }

    public void threadAdded(BroadcastNode node, int id) {
        registry.findOrCreatePeer(ServiceType.DEFAULT_TYPE, node, pool).setReceiver(pool);
    }

    public RemotePeer newClientObject(CommonAPI api, BroadcastNode node, Object pool) {
        return new FileServerService(api, node, (ServerPool) pool);
    }
}
