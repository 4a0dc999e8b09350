package qnext.external.services.file.tasks;

import qnext.external.services.common.configuration.PeerInfo;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.server.FileServerService;
import qnext.external.services.util.log.Logger;

/** Context of a request for a file sharing operation */
public class RequestContext {
    /** Data object that came in the message */
    private KFSTransferData data;
    /** Transfer utility reference */
    private FileTransfer fileTransfer;
    /** Client connection state */
    private PeerInfo client;
    /** Client identifier */
    private int clientId;
    
    /**
     * Creates request context with the parsed message
     * @param client - the client connection state object
     * @param data - the transfer data object parsed from a message that contains client request
     */
    RequestContext(PeerInfo client, int clientId, KFSTransferData data, FileTransfer fileTransfer) {
        // Package-private, so contexts are created only from the tasks package; no argument is
        // checked for null here.
        this.data = data;
        this.fileTransfer = fileTransfer;
        this.client = client;
        this.clientId = clientId;
    }
    
    /** Transfer data getter */
    public KFSTransferData getData() {
        return data;
    }
    
    /** File transfer getter */
    public FileTransfer getFileTransfer() {
        return fileTransfer;
    }

    /** Client connection state getter */
    public PeerInfo getClient() {
        return client;
    }

    /**
     * Network transmitter getter
     * @return the transmitter kept in the client data or null
     */
    public Transmitter getNetTransmitter() {
        // Returns null, after logging a warning, when the client data is missing or is not a
        // FileServerService.Holder.
        Transmitter transmitter = null;
        // The transmitter is read through the client's data object on every call; it is not stored
        // in the context.
        Object o = client.getData();
        if (null != o && o instanceof FileServerService.Holder) {
            transmitter = ((FileServerService.Holder) o).getTransmitter();
        } else {
            Logger.log("getNetTransmitter() - problem with clientExternalDataObj: " + o,
                    Logger.LogLevel.WARNING, false);
        }
        return transmitter;
    }

    /** Client identifier getter */
    public int getClientId() {
        return clientId;
    }
}
