package qnext.external.services.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.configuration.PeerFactory;
import qnext.external.services.common.configuration.PeerInfo;
import qnext.external.services.common.configuration.PeerRegistry;
import qnext.external.services.common.configuration.RemotePeer;
import qnext.external.services.common.network.ObjectReceiver;
import qnext.external.services.common.transfer.ServiceType;
import qnext.external.services.common.transfer.TransferSource;
import qnext.external.services.file.client.ClientPool;
import qnext.external.services.file.common.IdGenerator;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.net.ClientConnection;
import qnext.external.services.file.common.net.NetTransmitter;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * The member's half of a file sharing zone, joined as FileShareClient does (whose explorer window
 * doesn't compile yet): replies through PeerRegistry to the ClientPool, which hands each to the
 * request of its packet id, requests through a NetTransmitter. The test, on another class loader,
 * drives it as a Function: {"browse", virtual path} gives the names listed there or the failure,
 * {"download", virtual path, local folder} asks for the file and gives "" or the failure.
 */
public class FileZoneMember extends DefaultClient implements ObjectReceiver, PeerFactory, Function<String[], String> {
    /** The members that joined a zone. */
    public static final List<Function<String[], String>> joined = Collections.synchronizedList(new ArrayList<Function<String[], String>>());

    private PeerRegistry registry;
    private ClientPool pool;
    private NetTransmitter sender;

    public String getIdentification() {
        return "PLFTCLNT";
    }

    public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor) {
        super.initializeClient(node, panel, descriptor);
        registry = new PeerRegistry(api, this);
        RemotePeer peer = registry.findOrCreatePeer(ServiceType.DEFAULT_TYPE, node, this);
        peer.setReceiver(this);
        sender = new NetTransmitter(peer.getObjectListener());
        sender.setClient(pool);
        joined.add(this);
        return true;
    }

    public RemotePeer newClientObject(CommonAPI api, BroadcastNode node, Object params) {
        pool = new ClientPool(registry);
        pool.start();
        return new RemotePeer(api, node) {
        };
    }

    public boolean parseData(BroadcastNode node, Object data) {
        registry.sendObject(node, data);
        return true;
    }

    public boolean receiveObject(TransferSource source, PeerInfo peer, int streamId, Object o) {
        pool.enqueue(o);
        return true;
    }

    public void closeClient() {
        pool.destroy();
        sender.dispose();
        registry.dispose();
    }

    public String apply(String[] request) {
        try {
            if ("browse".equals(request[0])) {
                StatusMessage reply = ask(MessageFactory.createBrowse(IdGenerator.nextId(), new VirtualPath2(request[1]), true));
                if (!reply.isSucceed()) return reply.getStatus().toString();
                StringBuilder names = new StringBuilder();
                for (Object item : (Vector) ((KFSListResource) reply.getResource()).getList())
                    names.append(((KFSResource) item).getName()).append(' ');
                return names.toString().trim();
            }
            // a download is answered only when it fails
            final LinkedBlockingQueue<KFSTransferData> refusal = new LinkedBlockingQueue<KFSTransferData>();
            sender.sendTransferWithCallback(MessageFactory.createPathPair(IdGenerator.nextId(), new VirtualPath2(request[1]),
                    new KPath(request[2], new KPath(request[1]).getItemName())), new ClientConnection() {
                public boolean handleTransferData(KFSTransferData data) {
                    refusal.add(data);
                    return true;
                }
            });
            KFSTransferData reply = refusal.poll(3, TimeUnit.SECONDS);
            return null == reply ? "" : ((StatusMessage) reply).getStatus().toString();
        } catch (InterruptedException e) {
            return e.toString();
        }
    }

    private StatusMessage ask(KFSTransferData request) throws InterruptedException {
        final LinkedBlockingQueue<KFSTransferData> replies = new LinkedBlockingQueue<KFSTransferData>();
        sender.sendTransferWithCallback(request, new ClientConnection() {
            public boolean handleTransferData(KFSTransferData data) {
                replies.add(data);
                return true;
            }
        });
        KFSTransferData reply = replies.poll(20, TimeUnit.SECONDS);
        if (null == reply) throw new InterruptedException("no reply to " + request);
        return (StatusMessage) reply;
    }
}
