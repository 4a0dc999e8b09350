/*
 * Sends search results for one root path back to the requester as status messages. As an
 * operation, execute hands the root and this visitor to the listener, then sends the original
 * message with the root and the current result count. As a visitor, each match that passes the
 * query and a browse-permission check is sent under the original packet UID and counted. begin
 * clears the finished flag, markFinished (also reached through executeWith) stops further sending,
 * and isReady emits the end marker.
 */
package qnext.external.services.file.common.data.search;

import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.store.SearchVisitor;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.tasks.OperationHandler;
import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.util.log.Logger;

public class SearchHandler implements SearchVisitor, OperationHandler {

    private VirtualPath2 rootPath;
    private Transmitter transport;
    private PermissionManager permissions;
    private SearchResultListener listener;
    private SearchQuery filter;
    private StatusMessage messenger;
    /**
     * Volatile so that a markFinished from another thread is seen by sendSearchResult; once set,
     * matches are dropped until begin clears it.
     */
    private volatile boolean finished;
    private int resultCount = 0;

    public SearchHandler(SearchResultListener listener,
                         StatusMessage origMessage,
                         VirtualPath2 rootPath,
                         Transmitter transport,
                         PermissionManager permissions,
                         SearchQuery filter) {
        this.listener = listener;
        this.messenger = origMessage;
        this.rootPath = rootPath;
        this.transport = transport;
        this.permissions = permissions;
        this.filter = filter;
        resultCount = 0;
    }

    @Override
    public void execute(RequestContext context) {
        // resultCount is read after this call returns, so it includes any results sent while the
        // listener was running.
        listener.reportResult(rootPath, this);
        messenger.setResource(rootPath);
        messenger.setResource(new Integer(resultCount));
        transport.sendStatus(messenger);
    }

    @Override
    public void executeWith(RequestContext context1, RequestContext context2) {
        markFinished();
    }

    @Override
    public boolean isReady() {
        // Sends a fresh end marker on every call; returning false means the handler never reports
        // itself ready.
        sendEndMarker();
        return false;
    }

    @Override
    public void onMatch(VirtualPath2 path, KFSResource attributes) {
        if (filter.matches(attributes)) {
            sendSearchResult(path, attributes);
        }
    }

    @Override
    public boolean shouldDescend(VirtualPath2 path) {
        return true;
    }

    @Override
    public int checkPath(VirtualPath2 path) {
        return -1;
    }

    @Override
    public void begin() {
        finished = false;
    }

    @Override
    public void end() {
        // nothing
    }

    public boolean sendSearchResult(final VirtualPath2 path, final KFSResource attributes) {
        // After markFinished the match is dropped but true is still returned; false comes only
        // from a failed browse-permission check.
        if (false == isFinished()) {
            // check permission to browse
            if (false == permissions.checkPermission(OperationType.BROWSE, path, null).isSucceed()) {
                if (DebugFlags.debugSearch) {
                    Logger.debug(DebugFlags.configLocation, "Search: no permission to add: " + path);
                }
                return false;
            }

            // send
            StatusMessage message = new StatusMessage(110, messenger.getPacketUID(), OperationType.BROWSE, path);
            message.setResource(attributes);
            message.getStatus().setStatus(2);

            // debug
            if (DebugFlags.compressEnabled) {
                Logger.debug(DebugFlags.configLocation, "-> Server Search result: " + message);
            }

            // send
            transport.sendStatus(message);
            // Counted only after the send, so skipped or permission-denied matches never raise the
            // total reported by execute.
            resultCount++;
        }
        return true;
    }

    /**
     * sends the end message
     */
    private void sendEndMarker() {
        // The end marker has an empty path and, unlike a result, a status of 3 and the extra 105
        // argument.
        VirtualPath2 empty = new VirtualPath2();
        StatusMessage endSearchStatus =
                new StatusMessage(110, messenger.getPacketUID(), OperationType.BROWSE, empty,
                        105);
        endSearchStatus.getStatus().setStatus(3);

        // debug
        if (DebugFlags.compressEnabled) {
            Logger.debug(DebugFlags.configLocation, "-> Server Search result: " + endSearchStatus);
        }

        // send
        transport.sendStatus(endSearchStatus);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void markFinished() {
        finished = true;
    }

    @Override
    public void onResume() {
        // nothing
    }

}
