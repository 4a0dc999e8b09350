/*
 * Runs a file system operation named in a ListMessage over that message's list of paths and
 * replies with a single status. handle accepts only ListMessage data and logs anything else.
 * runFileOperation lets the data store perform the operation and fill the status.
 */
package qnext.external.services.file.tasks.handlers;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.ListMessage;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.storage.FileSharingDataStorage;
import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.file.tasks.ServerPool;

/** File system operation */
public class FileSystemOperHandler extends MessageHandler {
    /**
     * Creates selected type of operation handler
     * @param server - server reference
     */
    public FileSystemOperHandler(ServerPool server) {
        super(server);
    }
    
    /** Message handler operation */
    @Override
    public void handle(RequestContext context) {
        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        if (null != data && data instanceof ListMessage) {
            runFileOperation(transmitter, data);
        } else {
            ServerPool.logInvalidPointer(data, "KFSRequestOperFileSystem");
        }
    }
    
    /** Executes the requested file system operation */
    private void runFileOperation(Transmitter transmitter, KFSTransferData data) {
        FileSharingDataStorage storage = server.getDataStore();
        ListMessage listMessage = (ListMessage) data;
        // The operation comes from the message itself, so this one handler serves every operation
        // a ListMessage can name. The status path starts as null because several paths may be
        // involved.
        StatusMessage statusMessage = new StatusMessage(301,
                listMessage.getPacketUID(), listMessage.getOperation(), null);
        // The transmitter is passed on as well, so the store can send messages of its own before
        // the final status below.
        storage.performFSO(listMessage.getPaths(), listMessage.getOperation(), listMessage.isFlag(), transmitter, statusMessage);
        // The status is sent whatever performFSO left in it, success or error.
        transmitter.sendStatus(statusMessage);
    }
}
