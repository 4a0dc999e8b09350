package qnext.external.services.file.tasks.handlers;

import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.file.tasks.ServerPool;

/** Client session information operation */
public class SessionInfoHandler extends MessageHandler {
    /**
     * Creates selected type of operation handler
     * @param server - server reference
     */
    public SessionInfoHandler(ServerPool server) {
        super(server);
    }
    
    /** Message handler operation - passes the shared paths to the file transfer */
    @Override
    public void handle(RequestContext context) {
        // Every shared path in the data store is added to the file transfer, keyed by the client's
        // remote thread ID.
        context.getFileTransfer().addFolderPaths(context.getClient().getRemoteThreadId(), server.getDataStore().getAllPaths());
    }
}
