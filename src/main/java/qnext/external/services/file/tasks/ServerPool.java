/*
 * Runs the file server's request loop on its own thread. receiveObject wraps each incoming
 * KFSTransferData, with its peer, thread id and the file transfer, in a RequestContext, queues it
 * in pendingMessages and wakes the thread. run takes one request at a time and picks a handler by
 * command number. It then does one of three things: answers at once through a MessageHandler,
 * hands a long operation to the OperationTaskManager, or stops a running operation for a control
 * command. The data store given by initDataStore is initialised inside the loop and updated from
 * file transfer callbacks. shutdown stops the loop, the tasks and the store, and destroy releases
 * the queue and the file transfer.
 */
package qnext.external.services.file.tasks;

import java.io.File;
import java.util.Vector;

import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.common.network.ObjectReceiver;
import qnext.external.services.common.transfer.TransferSource;
import qnext.external.services.common.transfer.engine.TransferEntry;
import qnext.external.services.common.transfer.entry.listener.TransferListener;
import qnext.external.services.common.configuration.PeerInfo;
import qnext.external.services.common.configuration.PeerRegistry;
import qnext.external.services.file.server.FileServerService;
import qnext.external.services.file.common.SignalThread;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.file.common.events.FileMessageListener;
import qnext.external.services.file.common.data.config.VirtualFolders;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.SearchMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.gui.xmltree.XmlTreeDialog;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.file.storage.FileSharingDataStorage;
import qnext.external.services.file.tasks.handlers.BrowseHandler;
import qnext.external.services.file.tasks.handlers.DownloadFileHandler;
import qnext.external.services.file.tasks.handlers.FileSystemOperHandler;
import qnext.external.services.file.tasks.handlers.HandlerBase;
import qnext.external.services.file.tasks.handlers.InitHandler;
import qnext.external.services.file.tasks.handlers.ListDownloadHandler;
import qnext.external.services.file.tasks.handlers.MessageHandler;
import qnext.external.services.file.tasks.handlers.PathHandler;
import qnext.external.services.file.tasks.handlers.SearchHandler;
import qnext.external.services.file.tasks.handlers.SessionInfoHandler;
import qnext.external.services.file.tasks.handlers.TaskHandler;
import qnext.external.services.file.tasks.handlers.UploadFileHandler;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.services.api.ServiceAPI;

/**
 * Client requests processing thread.
 */
public class ServerPool extends SignalThread implements TransferListener, ObjectReceiver, FileMessageListener {

    private final static String LOG_TAG = "ServerPool";


    // Receiving peers list
    private PeerRegistry connection;
    // Received packets
    private final Vector pendingMessages;
    // File tranfer
    private FileTransfer fileIo;

    /**
     * Created by initDataStore, initialised inside run and set back to null if that fails. Methods
     * that use it from other threads copy it to a local first, because run may clear it.
     */
    private FileSharingDataStorage dataStore;
    /**
     * Becomes true once dataStore.init succeeds; run tries init on each pass while this is false
     * and a store is present.
     */
    private boolean dataStoreReady = false;

    private final boolean enabled = false;
    /**
     * Created on the first showDataStorageWindow call that finds a store, and reused after that.
     */
    private XmlTreeDialog dataStorageWindow = null;
    /**
     * Service engine.
     */
    private ServiceAPI serviceApi;
    /**
     * Holds the long-running operations, keyed by the packet UID of the request that started them.
     */
    OperationTaskManager taskManager;
    // known handlers
    InitHandler listHandler;
    /**
     * Each handler field is created by getHandler on the first command of its kind and reused
     * after that. Field names do not always match the handler classes.
     */
    SessionInfoHandler statHandler;
    BrowseHandler browseHandler;
    /**
     * Filled by a command 2 search with a filter; command 101 reuses it and gets null if no such
     * search has arrived yet.
     */
    SearchHandler pathHandler;
    /**
     * Created only by command 9. Command 10 reuses it, so it stays null until a command 9 has been
     * seen.
     */
    ListDownloadHandler downloadHandler;
    PathHandler mkdirHandler;
    /**
     * Holds a DownloadFileHandler, despite the field name, and serves command 4.
     */
    DownloadFileHandler uploadHandler;
    UploadFileHandler handler202;
    FileSystemOperHandler handler201;


    /**
     * Creates the request processing thread.
     *
     * @param connection peers list
     * @param serviceApi service engine
     */
    public ServerPool(PeerRegistry connection, ServiceAPI serviceApi) {
        this.connection = connection;
        this.serviceApi = serviceApi;
        pendingMessages = new Vector();
        // The thread name carries the registry's current thread id and zone name, so log lines can
        // be matched to a connection.
        setName("FSS ServerPool UID:" + connection.getCurrentThreadId() +
                " Zone: " + connection.getCurrentZoneName());

        fileIo = new FileTransfer();
        // The file transfer is started and this object registered as its listener in the
        // constructor, so transfer callbacks can update the store once it exists.
        fileIo.start(serviceApi);
        fileIo.addListener(this);
        taskManager = new OperationTaskManager();
    }

    /**
     * Initialize Storage.
     *
     * @param config Virtual folders configuration.
     */
    public void initDataStore(VirtualFolders config) {
        dataStore = new FileSharingDataStorage(serviceApi, config);
    }

    /**
     * Get storage for debug and info purposes.
     *
     * @return Data storage.
     */
    public FileSharingDataStorage getDataStore() {
        return dataStore;
    }

    /**
     * Add received packet to peocessing queue.
     */
    public boolean receiveObject(TransferSource mirror, PeerInfo peer, int thId, Object o) {
        // Always returns true, even for an object of the wrong type or a failure while queuing;
        // such failures are only printed.
        try {
            if (o instanceof KFSTransferData) {
                KFSTransferData data = (KFSTransferData) o;
                // The thread id passed in is used as the operType argument of enqueue.
                enqueue(peer, thId, data, fileIo);
            } else {
                logInvalidPointer(o, "KFSTransferData");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Record an added file in the data store.
     *
     * @param path     Operation path.
     * @param fromFile Full file system.
     */
    private void notifyFileAdded(KPath path, File fromFile) {
        VirtualPath2 newPath = VirtualPath2.create(path, "%%");
        KFSResource r = ResourceFactory.fromFile(fromFile);
        // A local copy guards against run clearing the field; if no store is present the event is
        // dropped.
        FileSharingDataStorage store = dataStore;
        if (null != store) {
            store.handleResource(OperationType.ADD, newPath, r);
        }
    }

    /**
     * Record a removed file in the data store.
     *
     * @param path     Operation path.
     * @param fromFile Full file system.
     */
    private void notifyFileRemoved(KPath path, File fromFile) {
        VirtualPath2 newPath = VirtualPath2.create(path, "%%");
        KFSResource r = ResourceFactory.fromFile(fromFile);
        FileSharingDataStorage store = dataStore;
        if (null != store) {
            store.handleResource(KOperationBase.REMOVE, newPath, r);
        }
    }


    /**
     * Callback for TransferListener events
     *
     * @param e     TransferEntry
     * @param added added or removed
     */
    public void onServiceUpdate(TransferEntry e, boolean added) {
        SystemPath sys = e.getSystemPath();
        int status = e.getAction();
        // Only received entries (not sent ones) are recorded, and only if they are folders or have
        // action 5.
        if (!e.isSent() && (e.isFolder() || (status == 5))) {
            notifyFileAdded(new KPath(e.getParentPath(), sys.getItemName()),
                    sys.toFile());
        }
    }

    /**
     * Callback for TransferListener events
     *
     * @param e TransferEntry
     */
    public void onMessageReceived(TransferEntry e) {
        SystemPath sys = e.getSystemPath();
        int signalThreadSign = e.getPeerId();
        // The peer lookup only chooses whether to log; the store update below happens even when no
        // peer is found.
        FileServerService signalThread = (FileServerService) connection.getPeerById(signalThreadSign);
        if (signalThread != null) {
            if (!e.isSent()) {
                FileTransfer.log("Server - unregistering: " + sys);
            } else {
                FileTransfer.log("Server - sent: " + sys);
            }
        }

        // Sent entries never change the store. For a received entry, whether the file exists on
        // disk decides between recording an add or a remove.
        if (!e.isSent()) {
            KPath filePath = new KPath(e.getParentPath(), sys.getItemName());
            File file = sys.toFile();
            if (file.exists()) {
                notifyFileAdded(filePath, file);
            } else {
                notifyFileRemoved(filePath, file);
            }
        }
    }

    /**
     * Callback for TransferListener events
     *
     * @return always true
     */
    public boolean acceptMessage(TransferEntry e) {
        // accept all signalThreads, regardless of object
        return true;
    }

    /**
     * Choose handler for the command.
     *
     * @param data Data with command.
     * @return Proper command handler. If command unknown null is returned.
     */
    private HandlerBase getHandler(KFSTransferData data) {
        HandlerBase handler = null;
        // Maps command numbers to handlers: 0 InitHandler, 1 SessionInfoHandler, 2 search or
        // browse, 4 DownloadFileHandler, 9 and 10 ListDownloadHandler, 23 PathHandler, 101
        // SearchHandler, 201 FileSystemOperHandler, 202 UploadFileHandler.
        switch (data.getCommand()) {
            case 0:
                if (listHandler == null) {
                    listHandler = new InitHandler(this);
                }
                handler = listHandler;
                break;
            case 1:
                if (statHandler == null) {
                    statHandler = new SessionInfoHandler(this);
                }
                handler = statHandler;
                break;
            case 2:
                // Command 2 with a SearchMessage whose filter is non-null goes to the search
                // handler, and with a null filter to the browse handler. Any other object is
                // logged, and null is returned.
                if (data instanceof SearchMessage) {
                    if (null != ((SearchMessage) data).getFilter()) {
                        if (pathHandler == null) {
                            pathHandler = new SearchHandler(this);
                        }
                        handler = pathHandler;
                    } else {
                        if (browseHandler == null) {
                            browseHandler = new BrowseHandler(this);
                        }
                        handler = browseHandler;
                    }
                } else {
                    logInvalidPointer(data, "KFSRequestBrowse");
                }
                break;
            case 4:
                if (uploadHandler == null) {
                    uploadHandler = new DownloadFileHandler(this);
                }
                handler = uploadHandler;
                break;
            case 9:
                if (null == downloadHandler) {
                    downloadHandler = new ListDownloadHandler(this);
                }
                handler = downloadHandler;
                break;
            case 10:
                // Command 10 only reuses the handler that command 9 created; it creates none
                // itself.
                handler = downloadHandler;
                break;
            case 23:
                if (mkdirHandler == null) {
                    mkdirHandler = new PathHandler(this);
                }
                handler = mkdirHandler;
                break;
            case 101:
                // Command 101 likewise only reuses the handler created by a filtered command 2.
                handler = pathHandler;
                break;
            case 201:
                if (handler201 == null) {
                    handler201 = new FileSystemOperHandler(this);
                }
                handler = handler201;
                break;
            case 202:
                if (handler202 == null) {
                    handler202 = new UploadFileHandler(this);
                }
                handler = handler202;
                break;
            // Unknown commands return null, which run logs as an unknown command.
            default:
                break;
        }

        logDebug("ServerPool - handler for cmd " + data.getCommand() + " is " + Logger.describe(handler)
                + " ; requestID = " + data.getPacketUID());

        return handler;
    }

    /**
     * Is request a cancel of some concurrently running task.
     *
     * @param command Command id.
     * @return <code>true</code> is operation cancel command.
     *         <code>false</code> 	- standard operation.
     */
    private boolean isControlCommand(int command) {
        // Commands 10 and 101 stop an operation instead of starting one; they are also the
        // commands that reuse existing handlers.
        boolean control = (command == 10) || (command == 101);
        return control;
    }


    /**
     * Server processing thread.
     */
    @Override
    public void run() {
        running = true;
        long time = 0;

        while (running) {
            time = 0;

            // Initialisation is tried here on the loop thread. After a failure the store is
            // dropped, so init runs again only if initDataStore supplies a new one.
            if (false == dataStoreReady && null != dataStore) {
                // Initialize storage
                try {
                    dataStore.init();
                    dataStoreReady = true;
                } catch (Throwable e) {
                    Logger.logException(e, LogLevel.ERROR);
                    dataStore = null;
                    dataStoreReady = false;
                    // After a failed init the next wait is given 10 000 ms instead of 0.
                    time = 10 * 1000;
                }
            }

            // process queue
            try {
                if (pendingMessages.isEmpty()) {
                    // The thread pauses until enqueue calls resumeThread or the wait time passes.
                    pause();
                    waitFor(time);
                } else {
                    Object context;
                    // Removal is done under the same lock that enqueue and destroy use on this
                    // vector.
                    synchronized (pendingMessages) {
                        context = pendingMessages.remove(0);
                    }
                    if ((context != null) && (context instanceof RequestContext)) {
                        // Generic handling for received requests.
                        RequestContext rContext = (RequestContext) context;
                        Transmitter sender = rContext.getNetTransmitter();
                        KFSTransferData data = rContext.getData();
                        if (null != data) {
                            HandlerBase handler = getHandler(data);
                            if (handler == null) {
                                Logger.log("ServerPool: process cmd: unknown command : " + data.getCommand() +
                                        " sender = " + sender, LogLevel.ERROR, false);
                            } else if (handler instanceof TaskHandler) {
                                TaskHandler taskHandler = (TaskHandler) handler;
                                // The running operation is looked up by this control message's
                                // packet UID, so a control command must carry the UID of the
                                // request it stops. Its context is passed to that handler's
                                // executeWith.
                                if (isControlCommand(data.getCommand())) {
                                    taskManager.stopTask(data.getPacketUID(), rContext);
                                } else {
                                    // A null result means no operation is tracked for this
                                    // request.
                                    OperationHandler operHandler = taskHandler.execute(rContext);
                                    logDebug("ServerPool - control operation is " + Logger.describe(operHandler));
                                    if (operHandler != null) {
                                        taskManager.addTask(rContext, operHandler);
                                    }
                                }
                            } else {
                                // Any handler that is not a TaskHandler is treated as a
                                // MessageHandler and runs on this thread, so the loop waits until
                                // it finishes.
                                MessageHandler simpleHandler = (MessageHandler) handler;
                                simpleHandler.handle(rContext);
                                logDebug("ServerPool - synchronous handler finished ; requestID = "
                                        + rContext.getData().getPacketUID());
                            }
                        }
                    }
                    // The 50 ms sleep after each message limits the loop to at most about 20
                    // messages per second (1000 / 50), plus handling time.
                    sleep(50);
                }
            } catch (InterruptedException e1) {
                // Only an interrupt ends the loop; any other Throwable is logged and the loop goes
                // on to the next message.
                Logger.logException(e1, LogLevel.ERROR);
                running = false;
            } catch (Throwable e2) {
                Logger.logException(e2, LogLevel.ERROR);
            }
        }

    }

    /**
     * Add new received message to processing queue.
     *
     * @param peer Information about the communication pair.
     * @param data Challange data.
     * @param io   File transfer object.
     */
    public void enqueue(PeerInfo peer, int operType, KFSTransferData data, FileTransfer io) {
        // The thread id given by the caller becomes the context's operType.
        RequestContext context = new RequestContext(peer, operType, data, io);
        synchronized (pendingMessages) {
            pendingMessages.add(context);
        }
        // Wakes the loop if it is paused on an empty queue.
        resumeThread();
    }

    /**
     * Cancel all abourt operation
     *
     * @param id Signal thread id
     */
    public void cancelOperations(int id) {
        // Stops every task whose client's current thread id equals id, through stopTasksByType;
        // FileServerService.dispose calls this with its remote thread id.
        taskManager.stopTasksByType(id);
    }

    public void shutdown() {
        // The loop is asked to stop before the tasks. stopAll then waits up to 3000 ms for them
        // and force-stops any that remain, and only after that is the store shut down.
        super.stopThread();
        taskManager.stopAll();
        if (null != dataStore) {
            dataStore.shutdown();
        }
    }


    public void destroy() {
        synchronized (pendingMessages) {
            CollectionUtil.release(pendingMessages);
        }
        // clearAll empties the task table and removes the reject policy, so tasks left in it are
        // neither stopped nor awaited afterwards.
        taskManager.clearAll();
        // The file transfer is reset before it is closed and then released.
        fileIo.reset();
        fileIo.close();
        CollectionUtil.release(fileIo);
    }


    /**
     * Return current state for log.
     *
     * @return File system cached info or null on error or on storage null.
     */
    public String getDebugInfo() {

        // Returns null when there is no store or the store has no cached buffer.
        if (dataStore != null) {
            StringBuffer buffer = dataStore.getCachedBuffer();
            if (buffer != null) {
                return buffer.toString();
            }
        }
        return null;
    }

    /**
     * Log error for invalid received objecta.
     *
     * @param o            received object.
     * @param expectedType expected object.
     */
    public static void logInvalidPointer(Object o, String expectedType) {
        // Invalid objects are logged only when the build flag is set; otherwise they are ignored
        // silently.
        if (true == DebugFlags.buildFlag) {
            if (null == o) {
                Logger.logError("Null pointer received in ServerPool. Expected class: " + expectedType);
            } else {
                Logger.logError("Invalid pointer received in ServerPool. Expected class: " + expectedType +
                        "\t received class: " + o.getClass().toString());
            }
        }
    }

    /**
     * Handle direct commands from nearest client.
     *
     * @param operation Direct command id.
     * @param data      Custom data provided by client.
     */
    public Object handleDirectCommand(int operation, Object data) {
        // Direct commands work only when debugEx is set: 1 shows the storage window and 2 restarts
        // the store's scanner. The result is null in every case.
        if (DebugFlags.debugEx) {
            switch (operation) {
                case 1:
                    showDataStorageWindow();
                    break;
                case 2:
                    FileSharingDataStorage store = dataStore;
                    if (null != store) {
                        store.restartScanner();
                    } else {
                        Logger.log("DS is not init", LogLevel.WARNING, true);
                    }
                    break;
                default:
                    Logger.log("Unknown server direct command:" + operation, LogLevel.WARNING, true);
            }
        }


        return null;

    }

    /**
     * Display file system.
     */
    public final void showDataStorageWindow() {
        // Also needs debugLogging. The window is created once a store exists and is made visible
        // on every call.
        if (DebugFlags.debugLogging) {
            if (null == dataStorageWindow) {
                if (null != dataStore) {
                    dataStorageWindow = new XmlTreeDialog(null, "Server Data Storage", dataStore);
                } else {
                    Logger.log("DS is not init", LogLevel.WARNING, true);
                }
            }

            if (null != dataStorageWindow) {
                dataStorageWindow.setDialogVisible(true);
            }
        }
    }

    /**
     * Log operation data.
     *
     * @param text Data to write.
     */
    public static void logDebug(String text) {
        String clazz = "ServerPool";

        // Text is written only when a root location is set and the logger enables the ServerPool
        // class name; OperationTaskManager logs through this method as well.
        if ((null != DebugFlags.rootLocation) && (Logger.isEnabled(clazz, false))) {
            Logger.logTo(DebugFlags.rootLocation, text);
        }
    }

}
