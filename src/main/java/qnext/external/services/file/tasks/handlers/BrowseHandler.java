/*
 * Answers a browse request by sending a directory listing straight back on the client's
 * transmitter. handle takes the SearchMessage from the request context and builds a BROWSE status
 * through createResult. The server's data store then fills that status with listResources before
 * it is sent. SearchHandler also calls createResult, so browse and search replies are built the
 * same way.
 */
package qnext.external.services.file.tasks.handlers;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.SearchMessage;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.storage.FileSharingDataStorage;
import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.file.tasks.ServerPool;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.util.log.Logger;

/** Directory listing operation */
public class BrowseHandler extends MessageHandler {
    /**
     * Creates selected type of operation handler
     * @param server - server reference
     */
    public BrowseHandler(ServerPool server) {
        super(server);
    }
    
    /** Message handler operation - sends immediate response with directory listing */
    @Override
    public void handle(RequestContext context) {
        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileSharingDataStorage storage = server.getDataStore();
        // Data of any other type, including null, is dropped here with no reply and no log entry.
        if (null != data && data instanceof SearchMessage) {
            SearchMessage searchMessage = (SearchMessage) data;
            StatusMessage statusMessage = createResult(searchMessage.getPath(), searchMessage.getPacketUID());
            // A filter belongs to a search, not a browse, so when one is set the listing is
            // skipped and only a warning is logged.
            if (null == searchMessage.getFilter()) {
                storage.listResources(OperationType.BROWSE, searchMessage.getPath(), searchMessage.isRefresh(), statusMessage);
            } else {
                Logger.log("Browse request with non-null search filter!", Logger.LogLevel.WARNING, false);
            }
            // With no filter the status is always sent, whether listResources filled it or failed
            // it. With a filter it is sent only when isSucceed reports failure.
            if (false == statusMessage.isSucceed() || searchMessage.getFilter() == null) {
                transmitter.sendStatus(statusMessage);
            }
        }
    }
    
    /** Creates result message from task data */
    static StatusMessage createResult(KPath path, Long packetId) {
        return new StatusMessage(2, packetId, OperationType.BROWSE, path);
    }
}
