package qnext.external.services.file.tasks;

import qnext.external.services.file.common.interfaces.Listener;
import qnext.external.services.file.common.data.message.KFSTransferData;

/** File sharing operation performed by client server pool task */
public class OperationTask implements Runnable {
    /** Information on the request to run operation */
    private RequestContext context;
    /** File sharing operation handler */
    private OperationHandler handler;
    /** Task callback interface */
    private Listener callback;
    /**
     * Set to true when run starts; nothing in this class sets it back to false, so isRunning stays
     * true after the task ends.
     */
    private volatile boolean running;
    
    /**
     * Creates a new task
     * @param context - request information
     * @param handler - file sharing operation handler
     * @param callback - callback to signal when finished
     */
    public OperationTask(RequestContext context, OperationHandler handler, Listener callback) {
        this.context = context;
        this.handler = handler;
        this.callback = callback;
        running = false;
    }
    
    /** Executes the file sharing operation */
    public void run() {
        running = true;
        // The packet UID identifies the request in both log lines and in the finish callback.
        KFSTransferData data = context.getData();
        Long packetUID = data.getPacketUID();
        ServerPool.logDebug("KFSOperationTask - operation started ; requestID = " + packetUID);
        try {
            handler.execute(context);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
        ServerPool.logDebug("KFSOperationTask - operation finished ; requestID = " + packetUID);
        // The callback gets the packet UID read from the data again, after the handler has run.
        callback.handle(data.getPacketUID());
    }

    /** Request context getter */
    public RequestContext getContext() {
        return context;
    }

    /** Operation handler getter */
    public OperationHandler getHandler() {
        return handler;
    }
    
    /** Checks if task is running */
    public boolean isRunning() {
        return running;
    }
    
    /** Checks if task can be started */
    public boolean isReady() {
        return handler.isReady();
    }
}
