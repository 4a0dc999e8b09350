/*
 * Shows and navigates remote virtual folders (VirtualPath2) in a table pane backed by a
 * RemoteFileModel that shares the ClientCommand passed in. Navigation is left to the model's
 * browse call, while permissions are asked of a command object one operation and path at a time
 * through checkOperation. Outgoing operations first need the model to accept a timeout, and paths
 * removed while a search path is shown are also dropped from the model's pending list.
 */
package qnext.external.services.file.common.gui.browse;

import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.file.client.gui.live.LiveClientSkinBase;
import qnext.external.services.file.client.gui.live.LiveSkinKeys;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.gui.queuemenu.DownloadMenu;
import qnext.external.services.file.common.gui.queuemenu.MenuState;
import qnext.external.services.file.common.gui.queuemenu.ToolbarSkin;
import qnext.external.services.file.common.gui.tableview.TableViewRemote;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.operations.FsoRequest;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;

public class RemoteBrowse extends BaseFilePane {

    /**
     * Only allSelectionPermits uses this; other methods use the inherited logic or the one passed
     * to createState.
     */
    private ClientCommand logic2;

    /**
     * The model comes first because TableViewRemote is built on it; this view gets
     * cellSelectionController rather than the table, and logic2 is set before init() runs.
     */
    public RemoteBrowse(ClientCommand logic2, LiveClientSkinBase owner, CellSelectionTable cellSelectionController) {
        super(owner, cellSelectionController);

        model = new RemoteFileModel(logic2, this);
        fileView = new TableViewRemote(model, owner, cellSelectionController);
        fileView.setRenameHandler(this);
        this.logic2 = logic2;
        init();
    }


    /**
     * Only listeners are reinstalled; unlike the local pane, no model command is sent.
     */
    @Override
    public void onSelectionChanged() {
        installListeners();
    }

    @Override
    protected void setupContent() {
        // Content pane
        pathHistory = owner.getRemoteComboBox();
        newButton = owner.getRemoteUpButton();

        if (false == longClick)
            stateListener = new ToolbarSkin(owner.getContext(), LiveSkinKeys.REMOTE_BUTTON_KEYS);
    }

    /**
     * No type or existence checks here; the model's browse receives the path and force flag as
     * given.
     */
    @Override
    public void navigateTo(KPath filePath, boolean forceLoading) {
        model.browse(filePath, forceLoading);
    }

    @Override
    public void openItems(boolean notify) {
        Object res = getSelectedObject();
        if (res == null)
            return;

        if (res instanceof PersistentFile) {
            PersistentFile tmpFile = (PersistentFile) res;
            if (tmpFile.isDirectory()) {
                KPath current = model.getCurrentPath();
                // At the root the item's own virtual path is used; elsewhere the child is built
                // from the current path plus the item's name. Files raise notification 10, and
                // objects that are not PersistentFile are ignored without logging.
                VirtualPath2 file = current.equalIgnoreSeparator(VirtualPath2.ROOT)
                        ? new VirtualPath2(tmpFile.getVirtualPath())
                        : new VirtualPath2(current, tmpFile.getName());

                navigateTo(file, false);
            } else {
                sendNotification(10, notify);
            }
        }
    }

    /**
     * Command 81 runs whatever the base decides. False comes back only when the base refuses at
     * the root; otherwise, even after a refusal, the pane moves to the parent and returns true.
     */
    @Override
    public boolean startCreate() {

        boolean creationAllowed = super.startCreate();

        logic.execute(81, null);

        VirtualPath2 path = (VirtualPath2) model.getCurrentPath();

        if (!creationAllowed && path.isRoot())
            return false;

        navigateTo(path.getParent(), false);

        return true;
    }

    /**
     * Navigation happens only when the chosen entry differs from the current path, with pending
     * changes flushed first and command 1100 executed afterwards.
     */
    @Override
    protected void onPopupShown() {
        logic.execute(81, null);

        VirtualPath2 path = (VirtualPath2) pathHistory.getSelectedItem();
        KPath current = model.getCurrentPath();

        if (false == current.equalIgnoreSeparator(path)) {
            isTableBusy();

            flushChanges();
            navigateTo(path, false);
            fileView.clearSelectionState();
            logic.execute(1100, null);
        }
    }

    @Override
    public void onDataChanged() {
        logic.execute(10, null);
    }

    @Override
    protected void createContextMenu() {
        contextMenu = new DownloadMenu(skinApi, this);
    }

    /**
     * The operation is sent only if the model accepts a timeout for a status with code 104 and no
     * path; a failed send re-enables the view, and a refused timeout returns a StatusMessage with
     * code 5100 without sending anything.
     */
    @Override
    protected StatusMessage sendOperation(KFSListPath selectedItems, KOperationBase operation) {

        StatusMessage message;
        if (true == model.startTimeout(new KMessageStatus(operation, null, 104))) {
            message = super.sendOperation(selectedItems, operation);
            if (false == message.isSucceed())
                model.enableView();
        } else
            message = new StatusMessage(5100, null, null, null);

        return message;
    }

    /**
     * Executes command 5001 with an FsoRequest and expects a KMessageStatus back; a null or other
     * result throws rather than returning false.
     */
    private boolean checkOperation(ClientCommand logic, KOperationBase operation, VirtualPath2 file) {

        return ((KMessageStatus) logic.execute(5001, new FsoRequest(operation, file))).isSucceed();
    }

    /**
     * Refresh is offered only while the current path is the root.
     */
    @Override
    public boolean canRefresh() {
        return model.getCurrentPath().isRoot();
    }

    /**
     * Every permission here is a checkOperation request, so a multi-selection of n items costs 2n
     * requests for delete and download.
     */
    @Override
    protected MenuState createState(ClientCommand logic, int mask, boolean any) {

        int selectedItems = 0;
        boolean hasFile = false;
        int mode = 1;
        boolean sendReceiveSelected = false;

        boolean createSelected = false;
        boolean uploadSelected = false;
        boolean deleteSelected = false;
        boolean renameSelected = false;


        refreshClipboardState();

        boolean operationFlag = isOperationBlocked();

        if (false == operationFlag) {
            selectedItems = (int) getCutState().getCount();
            PersistentFile tmpFile = null;

            if (selectedItems > 0) {
                selectedItems = (int) getCopyState().getCount();

                if (1 == selectedItems) {
                    tmpFile = getSelectedFile();
                    if (null != tmpFile && false == tmpFile.isDirectory()) {
                        hasFile = true;
                    }
                }
            }

            VirtualPath2 folder = (VirtualPath2) getModel().getCurrentPath();
            // Create and upload stay off at the root; create is tested against a child named New
            // of the current folder.
            if (false == folder.isRoot()) {
                createSelected = checkOperation(logic, OperationType.CREATE, new VirtualPath2(folder, "New"));
                uploadSelected = checkOperation(logic, OperationType.UPLOAD, folder);
            }

            if (selectedItems > 1) {
                KFSListPath listPaths = getSelectedPaths();

                Enumeration e = listPaths.getAll();

                int deleteCount = 0;
                int receiveCount = 0;

                while (e.hasMoreElements()) {
                    VirtualPath2 file = (VirtualPath2) e.nextElement();
                    if (true == checkOperation(logic, OperationType.DELETE, file))
                        ++deleteCount;
                    if (true == checkOperation(logic, OperationType.DOWNLOAD, file))
                        ++receiveCount;
                }

                // Delete and send/receive need every selected path to permit them; two deletable
                // out of three gives false.
                deleteSelected = deleteCount == listPaths.size();
                sendReceiveSelected = receiveCount == listPaths.size();

            } else if (1 == selectedItems) {
                // Without a selected item the checks fall back to the current folder; a selected
                // item with a null virtual path leaves every permission false.
                VirtualPath2 file = folder;

                if (null != tmpFile) {
                    file = tmpFile.getVirtualPath();
                    if (null == file) {
                        Logger.log("Empty virtual path of selected item!", LogLevel.WARN, false);
                    }
                } else
                    Logger.log("Null selected item!", LogLevel.WARN, false);

                if (null != file) {
                    if (true == checkOperation(logic, OperationType.DELETE, file))
                        deleteSelected = true;

                    if (true == folder.isSearchPath())
                        renameSelected = false;
                    else
                        renameSelected = checkOperation(logic, OperationType.RENAME, file);

                    if (true == checkOperation(logic, OperationType.DOWNLOAD, file))
                        sendReceiveSelected = true;

                    // For a single selected directory, its own upload permission replaces the
                    // folder-level result.
                    if (null != tmpFile && true == tmpFile.isDirectory()) {
                        uploadSelected = checkOperation(logic, OperationType.UPLOAD, file);
                    }
                }
            }

            sendReceiveSelected = sendReceiveSelected && any;
        }

        MenuState menuState = new MenuState();
        menuState.update(getCutState(),
                getCopyState(),
                operationFlag,
                hasFile,
                sendReceiveSelected,
                uploadSelected,
                createSelected,
                deleteSelected,
                renameSelected,
                clipboardPending);
        return menuState;

    }

    /**
     * Moves to the folder containing the selected item, the parent of its virtual path; a missing
     * item, path or parent is only logged.
     */
    @Override
    public void onClose() {
        PersistentFile fileItem = getSelectedFile();

        if (null != fileItem) {
            VirtualPath2 itemPath = fileItem.getVirtualPath();
            VirtualPath2 parent = null != itemPath ? itemPath.getParent() : null;
            if (null != parent)
                navigateTo(parent, false);
            else
                Logger.log("Opening containing folder: virtual path is null!", LogLevel.WARN, true);
        } else
            Logger.log("Opening containing folder: selected item is null!", LogLevel.WARN, true);
    }

    /**
     * Both search helpers cast model, which the constructor built as a RemoteFileModel.
     */
    public void reloadSearch() {
        ((RemoteFileModel) model).refreshSearch();
    }

    public boolean hasSearchResults() {
        return ((RemoteFileModel) model).isSearching();
    }

    /**
     * While a search path is shown, the matching item is also removed from the pending-files
     * vector so the result list drops it; removal then continues in the base in every case.
     */
    @Override
    public void removePath(KPath filePath) {

        VirtualPath2 current = (VirtualPath2) model.getCurrentPath();

        if (true == current.isSearchPath()) {
            PersistentFile item = model.findByPath(filePath);

            if (null != item) {
                Vector list = ((RemoteFileModel) model).getPendingFiles();
                if (null != list) {
                    if (false == list.remove(item))
                        Logger.log("Can't find item for removing in search result : " + filePath, LogLevel.WARN, false);
                }
            }
        }

        super.removePath(filePath);
    }


    /**
     * Search follows DOWNLOAD permission and browse follows UPLOAD permission.
     */
    @Override
    public boolean canSearch() {
        return allSelectionPermits(OperationType.DOWNLOAD);
    }

    @Override
    public boolean canBrowse() {
        return allSelectionPermits(OperationType.UPLOAD);
    }

    /**
     * Items are checked in order and the first refusal breaks the loop, making the result false.
     * Example: two items both permitted for DOWNLOAD reach validItems 2, so true.
     */
    private boolean allSelectionPermits(OperationType type) {
        Vector selectedItems = (Vector) getSelectedList();

        int selectionSize = selectedItems.size();
        int mode = 0;

        // No selection, or several items for upload: the current folder decides
        if (0 == selectionSize)
            mode = 1;
        else {
            if (OperationType.UPLOAD == type && selectionSize > 1) {
                mode = 1;
            }
        }

        if (1 == mode) {
            return checkOperation(logic2, type, (VirtualPath2) model.getCurrentPath());
        }


        int validItems = 0;

        for (int j = 0; j < selectionSize; ++j) {
            VirtualPath2 virtualPath2 = ((PersistentFile) selectedItems.get(j)).getVirtualPath();
            if (true == checkOperation(logic2, type, virtualPath2))
                ++validItems;
            else
                break;
        }

        if (validItems == selectionSize) {
            return true;
        }

        return false;
    }

}
