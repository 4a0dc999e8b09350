/*
 * Starts a filtered search as a task. execute asks the data store to begin the search and returns
 * the OperationHandler it gets back, which carries the search on after this call. The reply status
 * comes from BrowseHandler.createResult, so search and browse replies share one form.
 */
package qnext.external.services.file.tasks.handlers;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.SearchMessage;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.storage.FileSharingDataStorage;
import qnext.external.services.file.tasks.OperationHandler;
import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.file.tasks.ServerPool;
import qnext.external.services.util.log.Logger;

/** Search operation */
public class SearchHandler extends TaskHandler {
    /**
     * Creates selected type of operation handler
     * @param server - server reference
     */
    public SearchHandler(ServerPool server) {
        super(server);
    }
    
    /** Task handler operation - starts a filtered search */
    @Override
    public OperationHandler execute(RequestContext context) {
        OperationHandler result = null;
        Transmitter transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileSharingDataStorage storage = server.getDataStore();
        if (null != data && data instanceof SearchMessage) {
            SearchMessage searchMessage = (SearchMessage) data;
            StatusMessage statusMessage = BrowseHandler.createResult(searchMessage.getPath(), searchMessage.getPacketUID());
            // Without a filter no search starts, a warning is logged and null is returned.
            if (null == searchMessage.getFilter()) {
                Logger.log("Search request with null search filter!", Logger.LogLevel.WARNING, false);
            } else {
                // startSearch also receives the transmitter, so the running search can send
                // messages to the client on its own.
                result = storage.startSearch(searchMessage.getPacketUID(), searchMessage.getPath(),
                        searchMessage.getFilter(), searchMessage.isRefresh(), transmitter, statusMessage);
            }
            // The status is sent from here only on failure or when no filter was given; a
            // successful start sends nothing from this method.
            if (false == statusMessage.isSucceed() || searchMessage.getFilter() == null) {
                transmitter.sendStatus(statusMessage);
            }
        }
        return result;
    }
}
