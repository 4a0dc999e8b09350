package qnext.external.services.file.tasks.handlers;

import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.file.tasks.ServerPool;

/** Base message operation handler */
public abstract class MessageHandler extends HandlerBase {
    /**
     * Creates selected type of operation handler
     * @param server - server reference
     */
    public MessageHandler(ServerPool server) {
        // Message handlers return nothing; any reply to the client is sent from inside handle.
        super(server);
    }
    
    /** Message handler operation */
    public abstract void handle(RequestContext context);
}
