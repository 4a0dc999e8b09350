/*
 * Routes integer command ids from the file share GUI to the local and remote explorer panes held
 * by a FileShareClientPanel, to the main client command, or to a parent command. handleCommand is
 * the single entry point: each case reads or casts its data object, then calls the controller, the
 * remote file model or a private helper, and may return a value. initialize must run before any
 * command, because the main and parent commands, the skin, the frame and the FSO dispatcher are
 * only set there. The connection flag, pending search text, active side and a shared filter
 * persist between calls. After destroy, every command is refused.
 */
package qnext.external.services.file.client.gui;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.client.UploadItem;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.client.logic.transferqueue.TransferStatistics;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.operations.FileOperations;
import qnext.external.services.file.common.operations.FsoRequest;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.ListMessage;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ListResult;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.gui.xmltree.XmlTreeDialog;
import qnext.external.services.file.common.gui.browse.BaseFilePane;
import qnext.external.services.file.common.gui.browse.LocalBrowse;
import qnext.external.services.file.common.gui.browse.RemoteBrowse;
import qnext.external.services.file.common.gui.browse.RemoteFileModel;
import qnext.external.services.file.common.gui.tableview.FileTypeFilter;
import qnext.external.services.file.common.gui.tableview.PersistentFileFilter;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.xml.XmlConfigurable;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.event.listener.ExitListener;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.services.api.SkinAPI;

/**
 * This class represents a GUI command manager as a small task delegator
 *
 */
public class GuiClientCmd implements ClientCommand, Disposable{
/**
 * Set to true only in command 0, when the status carries a KFSListResource, and never reset here.
 * It gates remote pane refresh in refreshStorage and chooses the search path taken by command
 * 4000.
 */
protected boolean connected = false;

/**
 * Volatile so that destroy called on another thread is seen by handleCommand. It only ever
 * goes from 0 to 1, and after that every command is refused.
 */
private volatile int destroyState = 0;

/**
 * Every access to the local and remote explorers, the logic and the status display goes through
 * this panel.
 */
private FileShareClientPanel controller;
protected SkinAPI skin;
protected JFrame frame;
/**
 * Built in initialize on the main command, so a 5100 request sent before initialize would reach a
 * null dispatcher.
 */
private FileOperations fsoDispatcher;

/**
 * Main command: receives start and stop (0 and 1) and ids 5000, 5001, 5002, 5003, 5004 and 5102,
 * and answers 5001 and 5003 with results used here.
 */
protected ClientCommand clientCmd;
/**
 * Parent command: receives 50 from requestOpen, 84, and the forwarded ids listed near the end of
 * handleCommand.
 */
private ClientCommand parentCmd;                  
/**
 * Holds "local" or "remote" after command 80 or 81 succeeds; it is null before that, and
 * navigateToIndex treats any value other than "local" as remote.
 */
private String side;
/**
 * One filter instance reused by addFilterText, which changes its pattern on each call and applies
 * it again.
 */
protected FileTypeFilter searchFilter = new FileTypeFilter();
Object lock = new Object();
/**
 * Created lazily by initDataStorageView and reused for every later call.
 */
private XmlTreeDialog dataStorageView = null;

/**
 * Init constructor with parent controller
 * @param controller - client controller
 */
public GuiClientCmd(FileShareClientPanel controller) {
    // Only stores the controller; initialize must still be called before handleCommand is used.
    this.controller = controller;
}

/**
 * Initializes the GUI client command: main, parent and skin should be specified
 */
public void initialize(ClientCommand main, ClientCommand parent, SkinAPI skin, JFrame frame) {
    clientCmd = main;
    parentCmd = parent;
    this.skin = skin;
    this.frame = frame;
    // FSO operations from command 5100 run through a dispatcher bound to the main command.
    fsoDispatcher = new FileOperations(main);
}

public boolean isConnected() {
    return connected;
}

public void requestStart() {
    // Id 0 is also the id under which the connect response comes back into handleCommand here.
    clientCmd.handleCommand(0, null);
}

public void requestStop() {
    clientCmd.handleCommand(1, null);
}

public ClientCommand getClientCmd() {
    return clientCmd;
}

void requestOpen(KPath path) {
    // Asks the parent to open the path; this class's own case 50 ignores its data and opens the
    // controller's selection instead.
    parentCmd.handleCommand(50, path);
}


/**
 * Search text kept by command 4000 when it arrives before connection and before the remote
 * explorer exists; case 0 uses it once and then clears it.
 */
private String pendingPath;       // to be ASAP connected

/**
 * Handles GUI commands within execution sequences
 * @param cmdID - command id
 * @param data - given object data
 * @return Object as a result of the command execution
 */
public Object handleCommand(int cmdID, Object data) {
    // Checked before any work, so a refused command returns null and has no side effects.
    if (destroyState == 1) {
        Logger.log("Client cmd is alredy destroyed!", Logger.Level.ERROR, false);
        
        return null;
    }
    
    Object result = null;
    switch(cmdID) {
        case 0:
            // Only a StatusMessage whose resource is a KFSListResource marks the client connected;
            // any other data leaves the state unchanged but still reaches the debug log below.
            if (data instanceof StatusMessage) {
                Object status = ((StatusMessage) data).getResource();
                if (status instanceof KFSListResource) {
                    controller.refreshExplorer(false);
                    // The list goes to the main command as 5000 before connected is set, so
                    // refreshStorage still sees the client as disconnected during that call.
                    clientCmd.handleCommand(5000, status);
                    
                    connected = true;
                    
                    // Search is supported when the list has at least one entry; an empty list
                    // gives false.
                    boolean supportSearch = ((KFSListResource) status).size() > 0;

                    RemoteFileModel remoteModel = (RemoteFileModel) controller.getRemoteExplorer().getModel();

                    // Pending search text from an early 4000 takes precedence over the model's own
                    // search string.
                    if (null != pendingPath) {
                   	 	controller.setRemoteConnected(supportSearch, pendingPath);
                   	 	pendingPath = null;
                    } else {
                    	controller.setRemoteConnected(supportSearch, remoteModel.getSearchString());
                    }
                }
            }

            if (DebugFlags.prefetchEnabled) {
            	Logger.debug(DebugFlags.configLocation, "<- Client Browse Init: " + connected);
            }

        break;

        // 78 only adds a debug line and falls through to 2, so both ids reach handleBrowseResult
        // with their own cmdID.
        case 78:
            if (DebugFlags.lazyLoad) Logger.debug(DebugFlags.configLocation, "Receive search response");

            // falls through
        case 2:
            controller.handleBrowseResult(data, cmdID);

        break;
        
        case 10:
            // Data is cast to ListResult; null passes the cast, and handleDropResources then uses
            // the remote selection.
            handleDropResources((ListResult) data);
        
        break;

        case 13:
            // Returns directly with the full name of the local pane's directory, or of its
            // selected folder.
            return resolvePath(controller.getLocalExplorer()).getFullName();

        case 40:
            handleDownloadRequest((ListResult) data);
            
        break;

        case 50:
            controller.openSelected();
            
        break;
            
        
        case 60:
            navigateToIndex(data);
            
        break;
            
        case 61:
            addTableItem(data);

        break;

        case 62:
            if (data instanceof PersistentFileFilter) {
                PersistentFileFilter sortModelTmp = (PersistentFileFilter) data;
                controller.getLocalExplorer().applySortMode(sortModelTmp);
            }
            
        break;
            
        case 63:
            if (data instanceof PersistentFileFilter) {
                PersistentFileFilter remoteSortModelTmp = (PersistentFileFilter) data;
                controller.getRemoteExplorer().applySortMode(remoteSortModelTmp);
            }
            
        break;
            
        case 65:
            addFilterText(data);
        
        break;
            
        case 71:
            // With a path, the remote view refreshes only when that path's parent is the current
            // folder; with null, the remote folder is reloaded.
            if (data != null) {
                refreshIfCurrentParent(data);
            } else {
                reloadRemoteDir();
            }
            
        break;
            
        case 72:
            // Local pane state is recomputed only when it has items and cannot delete; after that,
            // a path string adds one file, and null refreshes the listing.
            if((controller.getLocalExplorer().getItemCount() > 0) && (controller.getLocalExplorer().canDelete() == false)) {
                refreshStorage(controller.getLocalExplorer());
            }
            
            if (data != null) {
                refreshLocalItems(data);
            } else {
                clearLocalStorage();
            }
            
        break;
            
        case 73:
            // Same state rule as 72, applied to the remote pane; null data adds nothing.
            if ((controller.getRemoteExplorer().getItemCount() > 0) && (controller.getRemoteExplorer().canDelete() == false)) {
                refreshStorage(controller.getRemoteExplorer());
            }

            if (data != null) {
                refreshRemoteUploadItems(data);
            }
            
        break;
            
        case 79:
            ((RemoteFileModel) controller.getRemoteExplorer().getModel()).clearPending();
            
        break;
            
        case 80:
            // When activation fails, null is returned and side keeps its previous value; on
            // success the result is also null.
            if(controller.activateLocal() == false) {
                return null;
            }
                
            side = "local";
            
            break;
            
        case 81:
            if(controller.activateRemote() == false) {
                return null;
            }
                
            side = "remote";
            
            break;

        case 82:
            controller.flushTransfers();
            
        break;

        case 84:
            controller.activateQueue();
            // The queue is activated locally first, then the same id and data go to the parent.
            parentCmd.handleCommand(84, data);
        
        break;

        case 111:
            return controller.getRemoteExplorer().getSelectedList();
            
        case 120:
            return controller.getLocalExplorer().getSelectedList();

        case 160:
            return controller.askTransfer((KFSPersistentPairInfo) data);
            
        case 800:
            // Panel 1 is local and panel 2 is remote; any other value selects nothing.
            if (1 == controller.getActivePanel()) {
                controller.getLocalExplorer().selectAll(); 
            } else if (2 == controller.getActivePanel()) {
                controller.getRemoteExplorer().selectAll();
            }
            
        break;

        case 1100:
            refreshStorage(controller.getLocalExplorer());
            refreshStorage(controller.getRemoteExplorer());
    
        break;
        
        case 2002:
            // 2002 first shows the status, then re-enters handleCommand as 2003 so the operation
            // handling also runs; the destroy check runs again on the inner call.
            KMessageStatus transferStatus = (KMessageStatus) data;
    
            controller.handleStatus(transferStatus);
            handleCommand(2003, transferStatus);
    
        break;

        case 2003:
            controller.handleOperation((KMessageStatus) data);

        break;

        case 2004:
            controller.updateQueueStatus((TransferStatistics) data);
        
        break;

        case 4000:

            // Before connection: with no remote explorer the text waits in pendingPath, otherwise
            // it is stored as search state at ROOT with the flag false.
            if (false == connected) {                // connect pending on a search
                if (null == controller.getRemoteExplorer()) {
                    pendingPath = (String) data;
                } else {
                    ((RemoteFileModel) controller.getRemoteExplorer().getModel()).setSearchState((String) data, VirtualPath2.ROOT, false);
                }
            } else {
                RemoteFileModel remoteModel = (RemoteFileModel) controller.getRemoteExplorer().getModel();
                VirtualPath2 folder = (VirtualPath2) remoteModel.getCurrentPath();

                // At the root or in the search results, the search scope falls back to the model's
                // search path, or to ROOT if there is none. Inside a folder, that folder is the scope.
                folder = (folder.isRoot() || folder.isSearchPath())? (remoteModel.getSearchPath() != null? remoteModel.getSearchPath(): VirtualPath2.ROOT): folder;

                // With a search string already set, 5004 carrying the current search id goes to
                // the main command when the model is not searching, and the new text is stored
                // with the flag true. Without one, doSearch starts a search in the chosen folder.
                if (null != remoteModel.getSearchString()) {

                    if (!remoteModel.isSearching()) {
                        clientCmd.handleCommand(5004, remoteModel.getSearchId());                      
                    }
                    remoteModel.setSearchState((String) data, folder, true);
                } else {
                    remoteModel.doSearch((String) data, folder, false);
                }
            }

        break;

        case 5002:
            clientCmd.handleCommand(5002, data);

        break;

        case 5004:
            // Same order as in 4000: 5004 goes to the main command only when the model is not
            // searching, then the model's search is cleared in every case.
            RemoteFileModel remoteModel = (RemoteFileModel) controller.getRemoteExplorer().getModel();

            if (!remoteModel.isSearching()) {
                clientCmd.handleCommand(5004, remoteModel.getSearchId());
            }
            remoteModel.clearSearch();


        break;

        case 5100:
            // The reply copies command, packet UID and operation from the request with a null
            // resource; performFsoOperation fills it in, and it is returned as the result.
            ListMessage requestMessage = (ListMessage) data;
            StatusMessage status = new StatusMessage(requestMessage.getCommand(), requestMessage.getPacketUID(), requestMessage.getOperation(), null);

            performFsoOperation(requestMessage.getPaths(), requestMessage.getOperation(), status);

            result = status;

        break;

        case 5102:
            // processFsoResponse returns false only for a delete that is not finished, so the
            // Boolean tells the caller whether the explorer was flushed.
            boolean doFlush = processFsoResponse(data);

            result = new Boolean(doFlush);
        break;

        case 6001:
            controller.getRemoteExplorer().flushChanges();

        break;

        case 6002:
            controller.getRemoteExplorer().saveChanges();

        break;
        case 11000:
            result = ((RemoteFileModel) controller.getRemoteExplorer().getModel()).getPendingFiles();

        break;
            
        case 13000:
            // Non-Boolean data, including null, is ignored; true activates the local pane and
            // false the remote pane.
            if(data instanceof Boolean == false) {
                break;
            }

            if(true == ((Boolean) data).booleanValue()) {
                setActiveStorage(controller.getLocalExplorer());
            } else {
                setActiveStorage(controller.getRemoteExplorer());
            }
        break;

        // forwarded to the parent command
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 54:
        case 112:
        case 900:
        case 1300:
        case 1301:
        case 1400:
        case 1600:
            // If parentCmd is null, control falls through into default, which logs only when
            // parentCmd is set, so nothing is logged and null is returned.
            if (null != parentCmd) {
                return parentCmd.handleCommand(cmdID, data);
            }

        default:
            if (null != parentCmd) {
                // Ids not handled above are logged only when a parent command exists.
                Logger.log("KFSGuiClientCmd: unknown command: " + cmdID, Logger.Level.WARNING, false);
            }
        break;
    }
    
    return result;
}

/**
 * Returns true in every case except a delete whose status is not finished. Null or
 * non-StatusMessage data is logged and returns true without touching the panes.
 */
private boolean processFsoResponse(Object data) {
    boolean result       = true;

    if ((null != data) && (data instanceof StatusMessage)) {
        final StatusMessage response   = (StatusMessage) data;
        final KMessageStatus status     = response.getStatus();
        final KOperationBase oper       = (null != status) ? status.getOperation() : null;

        if (DebugFlags.statsEnabled) Logger.debug(DebugFlags.configLocation, "<- Client response FSO: " + status);

        // A null status returns early, before any flush or report.
        if (null == status) {
            Logger.log("Null status on client FSO response", Logger.Level.WARNING, false);

            return true;
        }
        if (DebugFlags.buildFlag && false == response.isSucceed()) Logger.log("Failed response in Client FSO: " + status, Logger.Level.ERROR, false);

        // notify client that operation succeeded
        if (response.isSucceed()) {
            // The main command sees a successful response as 5102 first; anything it throws is
            // logged and dropped, so the pane updates below still run.
            try {
                clientCmd.handleCommand(5102, response);

            } catch (Throwable err) {
                Logger.log(err, Logger.Level.WARNING);
            }
        }
        // Failures are reported, but only after the flush, so the explorer shows changes before
        // the status appears.
        boolean       doReport = false == response.isSucceed();
        boolean       doFlush  = true;
        final KPath path = status.getPath();

        try {
            if(OperationType.LIST.equals(oper)) {

                // A successful list on a virtual path loads a resource: the one in the response
                // when it is a FileResource, otherwise one created from the path. Any other list
                // response counts as a removed item.
                if (response.isSucceed() && (null != path) && (path instanceof VirtualPath2)) {
                    final Object res = response.getResource();
                    FileResource resource = null;

                    if ((null != res) && (res instanceof FileResource)) {
                        resource = (FileResource) res;
                    } else {
                        resource = (FileResource) ResourceFactory.create((VirtualPath2) path);
                    }
                    controller.getRemoteExplorer().onResourceLoaded(resource, path);
                } else {
                    controller.getRemoteExplorer().onItemRemoved(response);
                }
            } else if(OperationType.CREATE.equals(oper)) {
            } else if(OperationType.DELETE.equals(oper)) {
                // The path is removed when the status succeeded or carries reason 9.
                if ((null != path) && (path instanceof VirtualPath2) && (status.isSucceed() || (status.getReason() == 9))) {
                    controller.getRemoteExplorer().removePath(path);
                }

                // An unfinished delete saves the remote changes but skips flush and report and
                // makes the method return false; further responses are expected to finish it.
                if (false == status.isFinished()) {
                    controller.getRemoteExplorer().saveChanges();

                    doFlush = false;
                    result = false;
                    doReport = false;
                }
            } else Logger.log("Invlalid FSO operation in response: " + oper, Logger.Level.WARNING, false);
        } catch(Throwable e) {
            // Any throwable from the pane updates is logged, and the flush and report below still
            // run.
            Logger.log(e, Logger.Level.WARNING);
        }

        if (doFlush) {
            controller.getRemoteExplorer().flushChanges();
        }
        if (doReport) reportStatus(response.getStatus());
    } else {
        Logger.log("Invalid object data in FSO: " + data, Logger.Level.WARNING, false);
    }
    
    return result;
}

/**
 * The sort filter goes to the active panel, 1 for local and 2 for remote; other values and
 * non-filter data do nothing.
 */
private void addTableItem(Object data) {
    if(data != null) {

        if(data instanceof PersistentFileFilter) {
            PersistentFileFilter sortModelTmp = (PersistentFileFilter) data;

            if(controller.getActivePanel() == 1) {
                controller.getLocalExplorer().applySortMode(sortModelTmp);
            } else if(controller.getActivePanel() == 2) {
                controller.getRemoteExplorer().applySortMode(sortModelTmp);
            }
        }
    }
}

private void navigateToIndex(Object data) {
    if(data != null) {

        // The index goes to the view state of the side chosen by the last successful 80 or 81.
        if(data instanceof Integer) {
            int index = ((Integer) data).intValue();

            if("local".equalsIgnoreCase(side)) {
                controller.setLocalViewState(index);
            } else {
                controller.setRemoteViewState(index);
            }
        }
    }
}

private void addFilterText(Object data) {
    if(data != null) {

        if(data instanceof String) {
            String filterStr = (String) data;

            // The same filter object is changed and applied again each time, so each pane that
            // received it holds the new pattern.
            searchFilter.setPattern(filterStr);

            if(controller.getActivePanel() == 1) {
                controller.getLocalExplorer().applySortMode(searchFilter);
            } else if(controller.getActivePanel() == 2) {
                controller.getRemoteExplorer().applySortMode(searchFilter);
            }
        }
    }
}

protected ListResult getLocalResourceList() {
    // The selected list must be a Vector or the cast fails; the result is wrapped with its flag
    // false.
    Vector dataItems = (Vector) controller.getLocalExplorer().getSelectedList();
    ListResult listResult = new ListResult(dataItems,false);
    
    return listResult;
}

protected ListResult getRemoteResourceList() {
    Vector dataItems = (Vector) controller.getRemoteExplorer().getSelectedList();
    ListResult listResult = new ListResult(dataItems,false);

    return listResult;
}

// resolves the current path of the pane, or its selected directory if there is one
protected KPath resolvePath(BaseFilePane browse) {
    
    PersistentFile file = null;
    // The current path is the default; a selected directory or drive replaces it with a path of
    // the same kind: a system path when the pane shows a SystemPath, otherwise a virtual path. A
    // selected plain file is ignored.
    KPath info = (browse.getModel()).getCurrentPath() ;
    file = browse.getSelectedDirectory();
        
    if((null != file) && (file.isDirectory() || file.isDrive())) {
        if (info instanceof SystemPath) {
            info = file.getPathSystem();
        } else {
            info = file.getVirtualPath();
        }
    }
    
    return info;
}

private void performFsoOperation(KFSListPath paths, KOperationBase operation, StatusMessage status) {
    // An empty list is only logged, and only under the build flag; the operation is still
    // dispatched.
    if ((paths.size() <= 0) && DebugFlags.buildFlag) Logger.log("performOperFileSystem: List is empty!", Logger.Level.ERROR, false);

    if (true == DebugFlags.statsEnabled) {
        Logger.debug(DebugFlags.configLocation, "-> Client request FSO: " + operation + "; with path list=" + paths);
    }
    fsoDispatcher.perform(paths, operation, status);
    
    // Failures reach the status display right away, while the status is also returned to the
    // caller of 5100.
    if (false == status.isSucceed()) {
        controller.handleStatus(status.getStatus());
    }
}

private boolean isOperationSucceeded(KOperationBase operation, VirtualPath2 path) {
    // The main command answers 5001 with a KMessageStatus for the operation at the given path.
    KMessageStatus status = (KMessageStatus) clientCmd.handleCommand(5001, new FsoRequest(operation, path));

    return status.isSucceed();
}

protected void refreshStorage(BaseFilePane manager) {

    // A disconnected remote pane is left unchanged: no state update and no activation.
    if ((manager instanceof RemoteBrowse) && (connected == false)) {
        return;
    }
    
    boolean state = false;
    
    // For the remote pane, the state depends on the local selection. With exactly one directory,
    // the local state of that directory's path is used. With none, the state of the local current
    // path is used. With two or more, it stays false. For example, three selected files and no
    // folder use the current local path.
    if (manager instanceof RemoteBrowse) {
        BaseFilePane localStorage = controller.getLocalExplorer();
        List list = localStorage.getSelectedList();
        int dirCounter = 0;

        for (int i = 0; i < list.size(); i++) {
            if (((PersistentFile) list.get(i)).isDirectory()) {
                dirCounter++;

                // Counting stops at the second directory, since only zero, one or more matters.
                if (1 < dirCounter) {
                    break;
                }
            }
        }

        if (1 == dirCounter) {
            SystemPath itemPath = (SystemPath) resolvePath(localStorage);

            if (null != itemPath) {
                state = itemPath.isLocal();
            }
        } else if (0 == dirCounter) {
            state = ((SystemPath) localStorage.getModel().getCurrentPath()).isLocal();    // there are no dirs selected
        }
    } else if ((manager instanceof LocalBrowse) && (null != controller.getRemoteExplorer())) {
        // For the local pane, the state is whether an upload to the remote path would succeed, and
        // it is forced to false while the remote model is busy.
        VirtualPath2 itemPath = (VirtualPath2) resolvePath(controller.getRemoteExplorer());
    
        if(null != itemPath) {
            state = isOperationSucceeded(OperationType.UPLOAD, itemPath);
        } else {
            state = false;
        }
        
        if(controller.getRemoteExplorer().isModelBusy() == true) {
            state = false;
        }
    }

    // A null manager fails both instanceof checks, so it gets here with state false and is only
    // logged.
    if(null != manager) {
        manager.updateState(clientCmd, state);
        setActiveStorage(manager);
    } else {
        Logger.log("Storage is null", Logger.Level.ERROR, false);
    }
}

/**
 * Passes the given panel to the controller's explorer status
 * @param activePanel base file panel
 */
public void setActiveStorage(BaseFilePane activePanel) {
    controller.updateExplorerStatus(activePanel);
}

protected void reportStatus(KMessageStatus status) {
    controller.handleStatus(status);
}

public void handleDropResources(ListResult dataItems) {
    // A download needs the local pane to browse and the remote pane to search. It targets the
    // remote current folder with the local resolved path as source, and takes the remote selection
    // when no items were given.
    boolean localExplorerState = controller.getLocalExplorer().canBrowse();
    boolean remoteExplorerState = controller.getRemoteExplorer().canSearch();
    
    if (localExplorerState && remoteExplorerState) {
        VirtualPath2 destinationPath = (VirtualPath2) controller.getRemoteExplorer().getModel().getCurrentPath();
        SystemPath sourcePath = (SystemPath) resolvePath(controller.getLocalExplorer());

        if(dataItems != null) {
            controller.getLogic().download(destinationPath, dataItems, sourcePath);

        } else {
            controller.getLogic().download(destinationPath, getRemoteResourceList(), sourcePath);
        }
        
    } else {
        KPath destPath = null;
        
        // When a pane is not ready, a TRANSFER status with code 7 is reported against the remote
        // path if the remote pane cannot search, otherwise against the local path.
        if (!remoteExplorerState) {
            destPath = resolvePath(controller.getRemoteExplorer());
        } else {
            destPath = resolvePath(controller.getLocalExplorer());
        }
        
        reportStatus(new KMessageStatus(OperationType.TRANSFER, destPath, 7));
    }
}

private void refreshLocalItems(Object dataItems) {
    if((dataItems != null) && (dataItems instanceof String)) {
        String itemPath = (String) dataItems;

        KPath currentPath = controller.getLocalExplorer().getCurrentPath();
        KPath dropPath = new KPath(itemPath);

        // Only a path inside the folder the local pane shows is added; any other path is ignored
        // without logging.
        if(true == dropPath.isInParent(currentPath)) {
            controller.getLocalExplorer().isTableBusy();
            SystemPath path = new SystemPath(itemPath);
            FileResource resource = (FileResource) ResourceFactory.create(path.getFile());
            // The file joins the rows (addNewFile shows them anew), and the selection stays on the
            // files selected, found again by their paths.
            Vector selection = controller.getLocalExplorer().getFileView().getSelectedFiles();
            controller.getLocalExplorer().getModel().addNewFile(resource, path);

            controller.getLocalExplorer().getFileView().restoreSelection(selection);
        }
        return;
    }
    // Reached only for null or non-String data.
    Logger.error("KFSGuiClinetCmd:localRefreshItems incomming object is wrong");
}

private void clearLocalStorage() {
    controller.getLocalExplorer().refreshCurrent();
}

public VirtualPath2 getRemotePath() {
    return (VirtualPath2) controller.getRemoteExplorer().getModel().getCurrentPath();
}

public void handleDownloadRequest(ListResult dataItems) {
    
    // True when dataItems is non-null and its flag is set; otherwise the local pane's canSearch
    // decides. For example, null dataItems always defers to canSearch.
    boolean localExplorerState = 
            (null != dataItems) && ((null == dataItems) || (false != dataItems.isFlag()))  ?
            true : controller.getLocalExplorer().canSearch();
   
    boolean remoteExplorerState = controller.getRemoteExplorer().canBrowse();
    
    if (localExplorerState && remoteExplorerState) {
        VirtualPath2 destPath = (VirtualPath2) resolvePath(controller.getRemoteExplorer());
        
        if(dataItems != null) {
            // Given items are queued to the remote path; with none, the local selection is queued.
            controller.getLogic().queueFileOperation(dataItems, destPath);
        } else {
            ListResult tempList = getLocalResourceList();

            if(tempList != null) {
                controller.getLogic().queueFileOperation(tempList, destPath);
            }
        }
    } else if(!remoteExplorerState) {
        // If the remote pane cannot browse, one UPLOAD error with code 7 is reported for the local
        // path, whatever the items are.
        KPath sourcePath = resolvePath(controller.getLocalExplorer());
        KMessageStatus errorEvent = new KMessageStatus(OperationType.UPLOAD, sourcePath);

        errorEvent.setError(7, false);
        reportStatus(errorEvent);
    } else {
        // Otherwise the remote pane is ready but the local one is not: each item, given or
        // selected, gets its own status, code 7 when its file exists and 21 when it is missing or
        // has no file.
        Vector tempItemsVector = (dataItems != null ? dataItems : getLocalResourceList()).getEntries();
        
        for (int i = 0; i < tempItemsVector.size(); i++) {
            PersistentFile tempItem = (PersistentFile) tempItemsVector.elementAt(i);
            File checkFile = tempItem.getFile();
            
            if(null != checkFile && checkFile.exists()) {
                reportStatus(new KMessageStatus(
                        OperationType.UPLOAD,
                        tempItem.getPathSystem(),
                        7)
                                  );
            } else {
                reportStatus(new KMessageStatus(
                        OperationType.UPLOAD,
                        tempItem.getPathSystem(),
                        21)
                                  );
            }
        }
    }
}

/**
 * Adds an uploaded item to the remote view when it belongs to the current folder.
 *
 * @param data UploadItem instance
 */
private void refreshRemoteUploadItems(Object data) {
    if(data instanceof UploadItem) {
        final UploadItem item = (UploadItem) data;
        final KPath currentPath   = controller.getRemoteExplorer().getModel().getCurrentPath();
        final VirtualPath2 itemPath      = item.getRemoteFolder();
        final SystemPath localPath = item.getLocalPath();
        KPath remoteItemPath = itemPath;
        
        // For a child item, the remote path is the remote folder extended by the local item's
        // name; otherwise it is the folder itself.
        if(localPath.isChildItem())  {
            remoteItemPath  = itemPath.getWithChild(localPath.getItemName());
        }

        final File f = localPath.getFile();
        // The status uses id 201 with a LIST operation and a resource built from the local file
        // and the upload percent. The main command receives it as 5002 whether or not the item is
        // visible.
        final StatusMessage status = new StatusMessage(
                201,
                null,
                OperationType.LIST,
                remoteItemPath
        );

        status.setResource(ResourceFactory.create(f, item.getPercent()));
        clientCmd.handleCommand(5002, status);

        // The remote view is updated and reloaded only when the item lies in the folder it shows.
        if (remoteItemPath.isInParent(currentPath)) {
            controller.getRemoteExplorer().isTableBusy();
            controller.getRemoteExplorer().getModel().updateContents(status);
            controller.getRemoteExplorer().reloadFolder();
        }
    } else {
        Logger.error("GuiClient:remoteExplorerRefreshUploadItems wrong object was passed");
    }
}

private void reloadRemoteDir() {   
    // Navigates again to the folder already shown, passing true, so the remote listing is
    // requested anew.
    controller.getRemoteExplorer().navigateTo(controller.getRemoteExplorer().getCurrentPath(), true);
}

private void refreshIfCurrentParent(Object data) {
    if ((data instanceof VirtualPath2)) {
        VirtualPath2 currentPath = (VirtualPath2) data;
   
        // Separators are ignored when comparing the current folder with the path's parent; other
        // data types are ignored.
        if(controller.getRemoteExplorer().getCurrentPath().equalIgnoreSeparator(currentPath.getParent())) {
            controller.getRemoteExplorer().getFileView().refreshModel();
        }
    }
}

final void initDataStorageView() {
    // Works only when debug logging is on. If the configurable from 5003 is null, the dialog stays
    // null, and the next call tries again.
    if (DebugFlags.debugLogging) {
        if (null == dataStorageView) {
            XmlConfigurable configurable = (XmlConfigurable) clientCmd.handleCommand(5003, null);

            if (null != configurable) {
                 dataStorageView = new XmlTreeDialog(skin, "Client Data Storage", configurable);
            } else {
                Logger.log("DS is not init", Logger.Level.ERROR, true);
            }
        }

        if (null != dataStorageView) {
            dataStorageView.setDialogVisible(true);
        }
    }
}

public void destroy() {
    // Only sets the flag; no pane, dialog or command is released here.
    this.destroyState = 1;
}

/**
 * On exit, remote explorer changes are saved through command 6002. After destroy this does
 * nothing.
 */
class ClientExitListener implements ExitListener {
    public void onExit(Object argument) {
    	// The argument is ignored, and going through handleCommand makes the destroy check apply.
    	handleCommand(6002, null);
    }
}
}
