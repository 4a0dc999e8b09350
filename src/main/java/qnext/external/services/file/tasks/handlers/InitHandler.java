/*
 * Answers the client's initial request in two steps. It first registers all shared folder paths
 * from the data store with the file transfer for that client. It then replies with the configured
 * version. The reply is sent even when the message is missing or of the wrong type, so the client
 * always gets an answer.
 */
package qnext.external.services.file.tasks.handlers;

import qnext.external.services.file.common.FileShareConfig;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.message.NamedValueMessage;
import qnext.external.services.file.common.data.message.StringPairMessage;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.storage.FileSharingDataStorage;
import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.file.tasks.ServerPool;
import qnext.external.services.util.log.Logger;

/** Initialization operation */
public class InitHandler extends MessageHandler {
    /**
     * Creates selected type of operation handler
     * @param server - server reference
     */
    public InitHandler(ServerPool server) {
        super(server);
    }
    
    /** Message handler operation - passes the shared paths to the file transfer and answers the init request */
    @Override
    public void handle(RequestContext context) {
        if (DebugFlags.debugLogging) {
            Logger.debug(DebugFlags.logLocation, "-> Server receive CMD_INIT");
        }
        FileTransfer fileTransfer = context.getFileTransfer();
        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        if (null != data && data instanceof StringPairMessage) {
            FileSharingDataStorage storage = server.getDataStore();
            // Only a StringPairMessage triggers the registration, and the folders are keyed by the
            // client's remote thread id.
            fileTransfer.addVirtualFolders(context.getClient().getRemoteThreadId(), storage.getAllPaths());
        } else {
            ServerPool.logInvalidPointer(data, "KFSRequestInit");
        }
        // The reply echoes the request's packet id; a null message is answered with packet id -1.
        Long packetUID;
        if (null != data) {
            packetUID = data.getPacketUID();
        } else {
            packetUID = new Long(-1L);
        }
        // The reply carries the version from the FileShareConfig instance and an empty second
        // value.
        transmitter.sendMessage(new NamedValueMessage(packetUID, FileShareConfig.getInstance().getVersion(), ""));
        if (DebugFlags.debugLogging) {
            Logger.debug(DebugFlags.logLocation, "<- Server send CMD_INIT");
        }
    }
}
