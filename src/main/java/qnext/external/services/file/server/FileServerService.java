/*
 * Wraps one remote peer of the file server. The constructor builds a NetTransmitter on the peer's
 * object listener and wraps it in a Holder, which getData returns so callers reach the transmitter
 * only through the Transmitter interface. dispose first asks the shared ServerPool to cancel every
 * operation for this peer's remote thread id, then disposes the transmitter and the base peer.
 */
package qnext.external.services.file.server;

import qnext.external.services.common.configuration.RemotePeer;
import qnext.external.services.file.common.net.NetTransmitter;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.tasks.ServerPool;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * Server Peer.
 * Data: ServerPool
 */
public class FileServerService extends RemotePeer {
    private ServerPool serverPool;
    private NetTransmitter transmitter;
    private Holder holder;


    public FileServerService(CommonAPI topusAPI, BroadcastNode objectFactoryAPI, ServerPool serverPool) {
        super(topusAPI, objectFactoryAPI);

        this.serverPool = serverPool;
        transmitter = new NetTransmitter(getObjectListener());
        holder = new Holder(transmitter);
    }

    @Override
    public Object getData() {
        return holder;
    }

    @Override
    public void dispose() {
        // This runs before the transmitter is disposed, so the stop requests reach this peer's
        // tasks while the transmitter they send through still exists.
        serverPool.cancelOperations(getRemoteThreadId());
        transmitter.dispose();
        super.dispose();
    }

    public class Holder {
        private NetTransmitter transmitter;

        public Holder(NetTransmitter transmitter) {
            this.transmitter = transmitter;
        }

        public Transmitter getTransmitter() {
            return transmitter;
        }
    }
}
