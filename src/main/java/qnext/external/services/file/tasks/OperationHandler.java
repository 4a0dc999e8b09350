package qnext.external.services.file.tasks;

/** File sharing operation handler */
public interface OperationHandler {
    /**
     * Executes a file sharing operation
     * @param context - operation context
     */
    void execute(RequestContext context);
    
    /**
     * Executes a file sharing operation after previous operation finish
     * @param context - operation context of the previous operation
     * @param newContext - operation context for the following operation
     */
    void executeWith(RequestContext context, RequestContext newContext);
    
    /** Checks if the operation can be executed */
    boolean isReady();
}
