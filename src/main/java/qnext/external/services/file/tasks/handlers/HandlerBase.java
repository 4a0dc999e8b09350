package qnext.external.services.file.tasks.handlers;

import qnext.external.services.file.tasks.ServerPool;

/** Common operation handler for message and task handlers */
public abstract class HandlerBase {
    /** Server reference */
    ServerPool server;
    
    /** Constructor sets server reference */
    protected HandlerBase(ServerPool server) {
        // Package-private, so the subclasses in the handlers package can reach the data store.
        this.server = server;
    }
    
}
