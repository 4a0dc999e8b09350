package qnext.external.services.file.tasks.handlers;

import qnext.external.services.file.tasks.OperationHandler;
import qnext.external.services.file.tasks.RequestContext;
import qnext.external.services.file.tasks.ServerPool;

/** Base task operation handler */
public abstract class TaskHandler extends HandlerBase {
    /**
     * Base constructor with server reference
     * @param server - server reference
     */
    protected TaskHandler(ServerPool server) {
        // Unlike message handlers, task handlers return a follow-up operation handler, or null
        // when nothing follows.
        super(server);
    }
    
    /**
     * Task handler operation
     * @param context - the client request context
     * @return operation handler for the following operation or null
     */
    public abstract OperationHandler execute(RequestContext context);
}
