/*
 * Answers a path request by listing the requested virtual path through the data store and sending
 * the filled status back. Messages of any other type are only logged.
 */
package qnext.external.services.file.tasks.handlers;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.PathMessage;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.storage.FileSharingDataStorage;
import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.file.tasks.ServerPool;

/** Path listing operation */
public class PathHandler extends MessageHandler {
    /**
     * Creates selected type of operation handler
     * @param server - server reference
     */
    public PathHandler(ServerPool server) {
        super(server);
    }
    
    /** Message handler operation - lists the requested path and sends the status */
    @Override
    public void handle(RequestContext context) {
        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileSharingDataStorage storage = server.getDataStore();
        if (null != data && data instanceof PathMessage) {
            VirtualPath2 newVirtualPath = ((PathMessage) data).getPath();
            Long packetUID = data.getPacketUID();
            // The status is tagged as an UPLOAD operation, and listDirectory fills it with either
            // the listing result or an error.
            StatusMessage statusMessage = new StatusMessage(305, packetUID, OperationType.UPLOAD, newVirtualPath);
            storage.listDirectory(newVirtualPath, false, statusMessage);
            // The status is sent whether or not the listing succeeded.
            transmitter.sendStatus(statusMessage);
        } else {
            ServerPool.logInvalidPointer(data, "KFSRequestPath");
        }
    }
}
