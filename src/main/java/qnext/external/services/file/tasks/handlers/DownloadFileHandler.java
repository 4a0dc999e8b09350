/*
 * Handles a single file download by checking that the client may download the source path and
 * queuing the file on the context's FileTransfer. handle checks the message type and then hands
 * the transmitter, file transfer, remote thread id and TwoPathMessage to sendFile. A status reply
 * goes out only on failure; a successful enqueue sends nothing from this class.
 */
package qnext.external.services.file.tasks.handlers;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.message.TwoPathMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.storage.FileSharingDataStorage;
import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.file.tasks.ServerPool;
import qnext.external.services.lib.external.util.path.SystemPath;

/* File download operation */
public class DownloadFileHandler extends MessageHandler {
    /**
     * Creates selected type of operation handler
     * @param server - server reference
     */
    public DownloadFileHandler(ServerPool server) {
        super(server);
    }
    
    /** Message handler operation - sends a file to client */
    @Override
    public void handle(RequestContext context) {
        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileTransfer fileTransfer = context.getFileTransfer();
        if (null != data && data instanceof TwoPathMessage) {
            TwoPathMessage twoPathMessage = (TwoPathMessage) data;
            // The remote thread id from the client connection state ties the queued transfer to
            // this client.
            sendFile(transmitter, fileTransfer, context.getClient().getRemoteThreadId(), twoPathMessage);
        } else {
            ServerPool.logInvalidPointer(data, "KFSRequestDownloadFile");
        }
    }
    
    /** Downloads file from client request */
    private void sendFile(Transmitter transmitter, FileTransfer fileTransfer, int remoteThreadId, TwoPathMessage message) {
        FileSharingDataStorage storage = server.getDataStore();
        VirtualPath2 sourceVirtualPath = VirtualPath2.create(message.getSourcePath(), "%%");
        SystemPath sourceLibPath = storage.toLibPath(sourceVirtualPath);
        // The status carries the virtual path, not the library path, so any reply names the path
        // as the client sees it.
        StatusMessage statusMessage = new StatusMessage(303, message.getPacketUID(),
                OperationType.DOWNLOAD, sourceVirtualPath);
        storage.checkPermission(OperationType.DOWNLOAD, sourceVirtualPath, statusMessage);
        if (statusMessage.isSucceed()) {
            // File download by some client authorized to do so
            if (!fileTransfer.enqueue(remoteThreadId, sourceLibPath, message.getTargetPath().getParent(), 1)) {
                // The error code depends on why queuing failed: a source file that is missing on
                // disk gets one code, and an existing file that still failed to queue gets the
                // other.
                if (false == sourceLibPath.getFile().exists()) {
                    statusMessage.setPathAndError(sourceVirtualPath, 10);
                } else {
                    statusMessage.setPathAndError(sourceVirtualPath, 3);
                }
                transmitter.sendStatus(statusMessage);
            }
        } else {
            // When permission is refused, the status that checkPermission filled is sent
            // unchanged.
            transmitter.sendStatus(statusMessage);
        }
    }
}
