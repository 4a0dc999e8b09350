/*
 * Prepares the server to receive a file uploaded by the client. handle maps the requested virtual
 * path to a library path and makes sure the parent directory exists. It then checks permission and
 * rejects a target that is an existing directory. When every step succeeds it readies the file
 * transfer for that path. A SinglePathMessage always gets one status reply at the end, success or
 * failure.
 */
package qnext.external.services.file.tasks.handlers;

import java.io.File;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.SinglePathMessage;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.storage.FileSharingDataStorage;
import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.file.tasks.ServerPool;
import qnext.external.services.lib.external.util.path.SystemPath;

/** File upload operation */
public class UploadFileHandler extends MessageHandler {
    /**
     * Creates selected type of operation handler
     * @param server - server reference
     */
    public UploadFileHandler(ServerPool server) {
        super(server);
    }
    
    /** Message handler operation - prepares transfer */
    @Override
    public void handle(RequestContext context) {
        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileSharingDataStorage storage = server.getDataStore();
        Long packetUID = data.getPacketUID();
        if (null != data && data instanceof SinglePathMessage) {
            SinglePathMessage singlePathMessage = (SinglePathMessage) data;
            VirtualPath2 virtualPath = VirtualPath2.create(singlePathMessage.getPath(), "%%");
            StatusMessage statusMessage = new StatusMessage(302, packetUID,
                    OperationType.UPLOAD, virtualPath);
            SystemPath libPath = storage.toLibPath(virtualPath);
            VirtualPath2 parentPath = virtualPath.getParent();
            // A parent that cannot be listed is created. createPath refills the same status, so
            // its result decides whether the steps below run.
            storage.listDirectory(parentPath, false, statusMessage);
            if (false == statusMessage.isSucceed()) {
                storage.createPath(parentPath, statusMessage);
            }
            FileTransfer.log("SP - UPL: " + libPath.getFullName());
            // The target is checked on disk once, and exists then steers both the permission check
            // and the resource put into the reply.
            File file = new File(libPath.getFullName());
            boolean exists = file.exists();
            if (statusMessage.isSucceed()) {
                // Replacing an existing file needs OVERWRITE permission, while a new file needs
                // UPLOAD permission.
                if (exists) {
                    storage.checkPermission(OperationType.OVERWRITE, virtualPath, statusMessage);
                } else {
                    storage.checkPermission(OperationType.UPLOAD, virtualPath, statusMessage);
                }
            }
            if (statusMessage.isSucceed()) {
                if (exists) {
                    // A directory at the target path fails the upload. An existing file is
                    // described with ResourceFactory.fromFile, and a new file leaves the resource
                    // null.
                    if (file.isDirectory()) {
                        statusMessage.setError(14);
                    } else {
                        statusMessage.setResource(ResourceFactory.fromFile(file));
                    }
                } else {
                    statusMessage.setResource((Object) null);
                }
            }
            if (statusMessage.isSucceed()) {
                FileTransfer fileTransfer = context.getFileTransfer();
                // Without a file transfer the status can still succeed and is sent, but nothing is
                // prepared to receive the file.
                if (null != fileTransfer) {
                    FileTransfer.log("Server - registering: " + libPath.getFullName());
                    // Any transfer on this library path is cancelled before the reply, and only
                    // when the status still succeeds and a file transfer exists; the file is then
                    // awaited there, so the store hears when it has arrived.
                    fileTransfer.cancel(libPath);
                    fileTransfer.prepare(libPath);
                }
            }
            transmitter.sendStatus(statusMessage);
        } else {
            ServerPool.logInvalidPointer(data, "KFSRequestUploadFile");
        }
    }
}
