/*
 * Shows and navigates the local file system in a table pane: initView pairs a LocalFileModel with
 * a TableViewLocal over the inherited table, and setupContent takes the owner's local combo box
 * and up button. Navigation resolves a SystemPath to its nearest existing ancestor, pruning
 * missing entries through removePath, reports missing or unreadable folders through logic.execute,
 * and loads readable ones with onDataReceived. Menu and toolbar permissions come from numeric flag
 * bits on SystemPath objects, read from the selection or, when the selection cannot decide, from
 * the current folder.
 */
package qnext.external.services.file.common.gui.browse;

import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.file.client.gui.live.LiveClientSkinBase;
import qnext.external.services.file.client.gui.live.LiveSkinKeys;
import qnext.external.services.file.client.logic.ClientCommand;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.queuemenu.MenuState;
import qnext.external.services.file.common.gui.queuemenu.ToolbarSkin;
import qnext.external.services.file.common.gui.queuemenu.UploadMenu;
import qnext.external.services.file.common.gui.tableview.TableViewLocal;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;

public class LocalBrowse extends BaseFilePane {

    public LocalBrowse(LiveClientSkinBase owner, CellSelectionTable cellSelectionController) {
        super(owner, cellSelectionController);

        initView();
    }

    /**
     * The model must exist before TableViewLocal, which is built on it, and init() runs last so it
     * sees both; setSurrendersFocusOnKeystroke lets a typed key move focus into the cell editor.
     */
    private void initView() {
        // File system model
        model = new LocalFileModel(this);

        // File system view
        fileView = new TableViewLocal(model, owner, table);
        table.setSurrendersFocusOnKeystroke(true);
        fileView.setRenameHandler(this);

        init();
    }

    /**
     * The toolbar skin is only created when longClick is false; otherwise stateListener keeps
     * whatever value it already had.
     */
    @Override
    protected void setupContent() {
        // Content pane
        pathHistory = owner.getLocalComboBox();
        newButton = owner.getLocalUpButton();

        if (false == longClick)
            stateListener = new ToolbarSkin(owner.getContext(), LiveSkinKeys.LOCAL_BUTTON_KEYS);
    }

    /**
     * Listeners are reinstalled first, then command 2 goes to the model with no argument.
     */
    @Override
    public void onSelectionChanged() {
        installListeners();
        model.sendCommand(2, null);
    }


    /**
     * A selected file raises notification 40 with notify passed through, while a folder is entered
     * by non-forced navigation to its full name. No selection returns quietly, and an object that
     * is not a PersistentFile is only logged.
     */
    @Override
    public void openItems(boolean notify) {
        Object res = getSelectedObject();

        if (null == res)
            return;

        if (res instanceof PersistentFile) {
            PersistentFile[] listSelectedItems = new PersistentFile[1];

            listSelectedItems[0] = (PersistentFile) res;

            if (listSelectedItems[0].isFile()) {
                sendNotification(40, notify);
            } else {
                navigateTo(listSelectedItems[0].getFullName(), false);
            }
        } else {
            Logger.log("Invalid object in onBrowseIntoSubFolders", LogLevel.ERROR, true);
        }
    }

    /**
     * When the base refuses, nothing moves; otherwise the pane makes a forced navigation to the
     * parent of the current path, so the listing reloads. The current path and its parent must
     * both be SystemPath instances or the casts throw.
     */
    @Override
    public boolean startCreate() {

        if (!super.startCreate())
            return false;

        SystemPath parent = (SystemPath) ((SystemPath) model.getCurrentPath()).getParent();

        navigateTo(parent, true);

        return true;
    }

    /**
     * Any exception while reading the combo selection, such as a ClassCastException from an entry
     * that is not a SystemPath, is logged and ends the call. A null entry casts fine; navigateTo
     * then warns and returns, but the selection is still cleared and the view refreshed.
     */
    @Override
    protected void onPopupShown() {
        SystemPath file;
        try {
            file = (SystemPath) pathHistory.getSelectedItem();
        } catch (Exception e) {
            Logger.log(e, LogLevel.ERROR);
            return;
        }

        isTableBusy();

        navigateTo(file, true);

        fileView.clearSelectionState();
        fileView.refreshModel();
    }

    @Override
    public void navigateTo(KPath filePath, boolean forceLoading) {

        // Null and non-local paths are rejected here because everything below casts to SystemPath.
        if (null == filePath || false == filePath instanceof SystemPath) {
            Logger.log("Null path for browse in local: " + filePath, LogLevel.WARN, false);
            return;
        }


        SystemPath path = (SystemPath) getCurrentPath();
        SystemPath pathNew = (SystemPath) filePath;

        if (DebugFlags.encryptEnabled)
            Logger.debug(DebugFlags.configLocation, "Local Browse: " + pathNew + " current: " + path);

        // The same folder is skipped unless forceLoading asks for a reload, so a forced call
        // always refreshes.
        if (true == path.equalIgnoreSeparator((KPath) pathNew) && false == forceLoading)
            return;

        // Walk up to the nearest existing folder, dropping missing ones
        while (false == pathNew.exists()) {

            if (DebugFlags.buildFlag)
                Logger.log("Local path not exist: " + pathNew, LogLevel.WARN, false);

            // Example: with only /a existing, a request for /a/b/c removes /a/b/c and then /a/b
            // from the path list and stops at /a. If every ancestor is missing, the loop ends on
            // an empty path, which still goes on to the canRead check.
            removePath(pathNew);
            pathNew = (SystemPath) pathNew.getParent();

            if (true == pathNew.isEmpty())
                break;
        }

        // The != is a reference test, true once the loop has replaced the path; only if the
        // requested path still does not exist is a BROWSE status with code 21 sent for it.
        if (filePath != pathNew && false == ((SystemPath) filePath).exists()) {
            KMessageStatus message = new KMessageStatus(OperationType.BROWSE, (SystemPath) filePath, 21);
            logic.execute(2002, message);
        }

        // An unreadable folder is never loaded: retryable paths go to sendPathStatus, the rest
        // raise a BROWSE status with code 19, and the call returns either way.
        if (false == pathNew.canRead()) {
            if (DebugFlags.buildFlag)
                Logger.log("Cannot read from: " + pathNew, LogLevel.WARN, false);

            if (true == pathNew.canRetry())
                sendPathStatus(pathNew);
            else {
                KMessageStatus message = new KMessageStatus(OperationType.BROWSE, pathNew, 19);
                logic.execute(2002, message);
            }

            return;
        }

        // Only a resolved, readable folder gets here; its toFile() form is passed to
        // onDataReceived under code 2.
        onDataReceived(2, pathNew.toFile());

        if (null != logic)
            logic.execute(1100, null);
    }

    protected void onFileOpen(PersistentFile file) {
    }

    @Override
    public void onDataChanged() {
        logic.execute(40, null);
    }

    @Override
    public void onResume() {
        logic.execute(50, null);
    }

    @Override
    protected void createContextMenu() {
        contextMenu = new UploadMenu(skinApi, this);
    }

    /**
     * A non-empty result is also removed from the history and the current folder refreshed; an
     * empty list is only logged, and a null result is returned unchanged.
     */
    @Override
    public KFSListPath deleteSelected() {
        KFSListPath selectedPaths = super.deleteSelected();

        if (null != selectedPaths) {
            if (selectedPaths.size() > 0) {
                removeFromHistory(selectedPaths);
                refreshCurrent();
            } else {
                Logger.log("Empty list for delete", LogLevel.WARN, true);
            }
        }

        return selectedPaths;
    }

    /**
     * Bit 2 enables send/receive, 16 file options, 4 the selection state, and 8 together with
     * isFolder the folder mode; for a multi-selection a bit counts only when every path has it.
     */
    @Override
    protected MenuState createState(ClientCommand logic, int mask, boolean any) {
        int selectedItems = 0;
        boolean hasFile = false;
        int mode = 1;
        boolean sendReceiveSelected = false;
        boolean hasSelection = false;
        boolean folderMode = false;
        boolean filesWithOptions = false;
        boolean optionsSelection = false;

        refreshClipboardState();

        boolean operationFlag = isOperationBlocked();

        if (false == operationFlag) {
            // The cut-state count is only a gate; once positive, the copy-state count becomes the
            // selection size used below.
            selectedItems = (int) getCutState().getCount();
            PersistentFile file = null;

            if (selectedItems > 0) {
                selectedItems = (int) getCopyState().getCount();

                if (1 == selectedItems) {
                    file = getSelectedFile();
                    if (null != file && false == file.isDirectory()) {
                        hasFile = true;
                    }
                }
            }
            SystemPath path = (SystemPath) getModel().getCurrentPath();

            // Both defaults come from the current folder and may be overridden by a single
            // selected directory further down.
            folderMode = true == path.hasFlag(8) && true == path.isFolder();
            hasSelection = path.hasFlag(4);


            if (selectedItems > 1) {
                KFSListPath listPaths = getSelectedPaths();

                Enumeration e = listPaths.getAll();
                int enableFilesOptions = 0;
                int enableTransferCount = 0;
                while (e.hasMoreElements()) {
                    SystemPath ePath = (SystemPath) e.nextElement();
                    if (true == ePath.hasFlag(16))
                        ++enableFilesOptions;

                    if (true == ePath.hasFlag(2))
                        ++enableTransferCount;

                }

                // Example: three paths with bit 16 on two of them give 2 != 3, so filesWithOptions
                // stays false.
                filesWithOptions = enableFilesOptions == listPaths.size();
                sendReceiveSelected = enableTransferCount == listPaths.size();

            } else if (1 == selectedItems) {
                if (null != file) {
                    SystemPath sysPath = file.getPathSystem();

                    sendReceiveSelected = true == sysPath.hasFlag(2);
                    filesWithOptions = true == sysPath.hasFlag(16);
                    optionsSelection = filesWithOptions;

                    // For a selected directory, its own bit 4 replaces the current folder's value;
                    // optionsSelection is only ever set for a single item.
                    if (false == hasFile) {
                        hasSelection = true == sysPath.hasFlag(4);
                    }
                } else
                    Logger.log("Null selected item in local!", LogLevel.WARN, false);
            }

            // Send/receive also requires the any argument, whatever the flags said.
            sendReceiveSelected &= any;
        }

        MenuState menuState = new MenuState();
        menuState.update(getCutState(),
                getCopyState(),
                operationFlag,
                hasFile,
                sendReceiveSelected,
                hasSelection,
                folderMode,
                filesWithOptions,
                optionsSelection,
                clipboardPending);
        return menuState;
    }

    /**
     * Local operations are never blocked, so createState always evaluates the selection.
     */
    @Override
    protected boolean isOperationBlocked() {
        return false;
    }

    /**
     * Search requires flag bit 2 and browse bit 4, both checked by allSelectedHave.
     */
    @Override
    public boolean canSearch() {
        return allSelectedHave(2);
    }

    @Override
    public boolean canBrowse() {
        return allSelectedHave(4);
    }

    /**
     * Items are checked in order and the first one lacking the bit stops the loop, so validItems
     * falls short and the result is false; an item with no SystemPath is skipped without counting,
     * which also yields false. getSelectedList must return a Vector.
     */
    private boolean allSelectedHave(int flagOption) {
        Vector selectedItems = (Vector) getSelectedList();

        int selectionSize = selectedItems.size();
        int mode = 0;

        // No selection, or several items for browsing: the current folder decides
        if (0 == selectionSize)
            mode = 1;
        else {
            if (4 == flagOption && selectionSize > 1) {
                mode = 1;
            }
        }

        if (1 == mode) {
            return ((SystemPath) model.getCurrentPath()).hasFlag(flagOption);
        }

        int validItems = 0;

        for (int j = 0; j < selectionSize; ++j) {
            SystemPath sysPath = ((PersistentFile) selectedItems.get(j)).getPathSystem();
            if (null != sysPath) {

                // For bit 4 a lone non-folder counts as valid without checking; several items
                // never reach here for bit 4 because the current folder already decided.
                if (4 == flagOption && false == sysPath.isFolder()) {
                    ++validItems;
                    continue;
                }

                if (true == sysPath.hasFlag(flagOption))
                    ++validItems;
                else
                    break;
            }
        }

        // Example: three items checked for bit 2 where the second lacks it stop at validItems 1,
        // so false.
        if (validItems == selectionSize) {
            return true;
        }

        return false;
    }
}
