package qnext.external.services.common.gui;

import com.zalrelix.common.dialog.choosers.folder.FolderChooserDialog;
import com.zalrelix.common.dialog.overwrite.OverwriteDlg;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFile;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFileUnknown;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import qnext.external.services.common.app.context.AppContext;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.presenter.SubscriptionModel;
import qnext.external.services.common.gui.filetransferdialog.FileTransferDialog;
import qnext.external.services.common.gui.filetransferdialog.TransferListener;
import qnext.external.services.common.gui.filetransferdialog.skin.TransferDialogView;
import qnext.external.services.common.gui.filetransferdialog.status.TransferStatusCell;
import qnext.external.services.common.gui.skin.SkinLocale;
import qnext.external.services.common.gui.table.model.TransferException;
import qnext.external.services.common.network.filetransfer.FileTransferInfo;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.framework.filter.CompositeFilter;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.FilterListener;
import qnext.services.api.SkinAPI;

/**
 * Drives the transfer dialog for documents received into a chosen folder. Each transfer is tracked
 * as a TransferEntry keyed by its local FilePath, name conflicts are settled with the user, and
 * transfer events are moved onto the Swing event thread.
 */
public class FileTransferController
        implements TransferListener, KFileTransfer.FileEventListener, Destroyable {

    private static File defaultFolder = FileSystemView.getFileSystemView().getDefaultDirectory();
    private static final boolean DEBUG_OUTPUT = false;
    private static final boolean DEBUG_TRACE = false;
    /**
     * Class token from a throwaway instance, used to look up the KFileTransfer instance in the
     * local environment.
     */
    private Class fileTransferClass = (new KFileTransfer()).getClass();

    // Reference to the file transfer
    protected KFileTransfer fileTransfer;
    protected AppContext context;
    protected FileTransferDialog transferDialog;
    /**
     * Used to keep track of the rows that are transferring.
     * Hash key is FilePath of the file we're receiving and the value is a TransferEntry
     * object which is defined below.
     */
    protected final Hashtable entries = new Hashtable();
    protected FilterListener settings;
    protected CompositeFilter environment;
    protected int clientId;
    protected FilePath destination;
    protected String tagName;

    private static final String tagPrefix = "DOVF";
    /**
     * Static, so tag names are unique across all controllers: the first is "%%DOVF0%%", the next
     * "%%DOVF1%%".
     */
    private static int tagCounter = 0;


    protected static String[] labels = null;

    /** Overwrite confirmation request modes */
    protected static int MODE_ASK = 0;
    /**
     * The actions are negative so they never equal MODE_ASK (0); overwritePolicy holds either
     * MODE_ASK or one of these actions.
     */
    protected static int ACTION_NONE = -1;
    protected static int ACTION_SKIP = -2;
    protected static int ACTION_OVERWRITE = -3;
    protected static int ACTION_RENAME = -4;
    protected int overwritePolicy = MODE_ASK;
    private final LinkedList pendingInfos = new LinkedList();
    private final LinkedList pendingEvents = new LinkedList();
    private boolean flushScheduled;
    /**
     * Runs on the event thread and locks itself, the same lock queueInfo takes. Callers of
     * queueInfo therefore wait until the whole batch, including any overwrite dialog, is done. An
     * error in one item is printed and the rest are still processed.
     */
    private final Runnable flushRunnable = new Runnable() {
        public synchronized void run() {
            for (Object entry : pendingInfos) {
                Object pair[] = (Object[]) entry;
                SubscriptionModel info = (SubscriptionModel) pair[0];
                FilePath file = (FilePath) pair[1];
                try {
                    processFileInfo(info, file);
                } catch (TransferException ex) {
                    ex.printStackTrace();
                }
            }
            pendingInfos.clear();
            // Reset under the lock so the next queueInfo schedules a fresh run.
            flushScheduled = false;
        }
    };
    // 0 = active, 1 = destroyed
    private volatile int destroyState = 0;

    public FileTransferController(AppContext context) {
        this.context = context;

        TransferDialogView view = new TransferDialogView();
        view.getContext().setSkinApi(context.getSkinApi());
        transferDialog = (FileTransferDialog) view.createComponent(FileTransferDialog.class);
        // The dialog is shown before the file transfer is looked up, and this object registers as
        // file listener last.
        transferDialog.showDialogForMode(this, 2);

        // Prepare the file transfer mechanism
        destination = new FilePath("");

        EnvironmentInterface envInterface = context.getCompositeFilter().getLocalEnvironment();
        fileTransfer = (KFileTransfer) envInterface.findByClass(fileTransferClass);
        clientId = ((KBaseClient) envInterface.findByClass(KBaseClient.class)).getClientId();
        settings = context.getFilterListener();
        environment = context.getCompositeFilter();

        fileTransfer.setFileListener(this);

    }

    /**
     * Show chooser to ask target directory
     *
     * @param context Application context
     * @return Target directory (null=abort)
     */
    public static String chooseFolder(AppContext context) {
        // The last confirmed folder becomes the static default for the next chooser. On cancel the
        // default is kept and null is returned.
        SkinAPI SkinAPI = context.getSkinApi();
        FolderChooserDialog dlchooser = new FolderChooserDialog(SkinAPI, SkinAPI.getFrame(1), null, false,
                false, false, new File[]{defaultFolder}, false);
        dlchooser.setTitle(context.getString(SkinLocale.MSG_SAVE_IMAGE_DEST_FOLDER_ID));
        dlchooser.show(1);
        File selected = dlchooser.isConfirmed() ? dlchooser.getChooser().getSelectedFolder() : null;
        dlchooser.dispose();
        if (selected == null) {
            return null;
        }
        defaultFolder = selected;
        return selected.getPath();
    }


    // -----  Methods to set the destination  -----

    /**
     * Asks the user for the destination folder.
     *
     * @return   Null if operation is aborted.
     */
    public FilePath getDestination() {
        // Returns the shared destination object, so a later setDestination changes what the caller
        // holds. No tag name is registered here.
        String destinationPath = chooseFolder(context);
        if (destinationPath != null) {
            // Fill the destination data and return it
            destination.setPath(destinationPath);
            destination.ensureEndsWithSeparator();
            return destination;
        }
        return null;
    }

    /**
     * Sets the destination folder and registers a new tag name for it.
     *
     * @param fp   The destination folder
     */
    public void setDestination(FilePath fp) {
        destination.setPath(fp);
        destination.ensureEndsWithSeparator();

        // A new destination starts without a remembered "apply to all" choice.
        overwritePolicy = MODE_ASK;

        // Give a unique tag name after saving it in the client instance record
        tagName = "%%" + tagPrefix + tagCounter + "%%";
        tagCounter++;
        fileTransfer.addTagName(clientId, tagName, fp);
    }

    public void show() {
        transferDialog.setVisible(true);

        //  Restart the policy registration so that the user can re-select the policy to be applied
        // throughout a session of saving files.
        overwritePolicy = MODE_ASK;
    }

    public void startReceive(Duid docId, int mode) {
        SubscriptionModel info = new SubscriptionModel(this, docId);
        info.setListener(settings);
        info.setFilter(environment);

        // Uses the current tagName and destination. tagName stays null until setDestination has
        // been called.
        info.connectToGraph();
        info.sendPath(tagName, destination);
    }

    public void queueInfo(SubscriptionModel info, FilePath filePath) {
        // Coalesces calls: at most one flush is pending, and items are processed on the event
        // thread in arrival order.
        synchronized (flushRunnable) {
            pendingInfos.add(new Object[]{info, filePath});
            if (false == flushScheduled) {
                flushScheduled = true;
                SwingUtilities.invokeLater(flushRunnable);
            }
        }
    }

    // ----------  Callback methods  ----------

    public void processFileInfo(SubscriptionModel info, FilePath filePath)
            throws TransferException {

        Duid docId = info.getRootDuid();

        TransferEntry entry = new TransferEntry(docId, info, filePath);

        // Check if we have a conflicting file on disk
        StringBuffer newPath = new StringBuffer(0);
        // newPath is filled only when the answer is ACTION_RENAME. The user may be asked here even
        // if the entry is then rejected as a duplicate below.
        int should = resolveConflict(filePath, newPath, info.getTimestamp(), info.getDate());

        // Search the table for an entry of the same document
        TransferEntry e2 = findEntry(entry);
        boolean accept = true;


        // Duplicates are detected by document id, not by path.
        if (e2 != null) {
            // If the entry is already there:
            // [1] If the entry is not done, then skip it
            // [2] If the entry is done, then delete the old one
            if (e2.isFinished())
                removeEntry(e2);
            else
                accept = false;
        }

        // ACTION_NONE drops the item without adding a row.
        if (accept && should != ACTION_NONE) {
            // If during the decision loop we were asked to rename the file,
            // then send the new folder to the subscription model and stop here.
            if (should == ACTION_RENAME) {
                // On rename the entry is not added: only the new parent folder is sent, and
                // processing stops here.
                filePath = new FilePath(newPath.toString());
                entry.file = filePath;
                info.sendPath(tagName, filePath.getParent());
                should = ACTION_OVERWRITE;
                return;
            }

            // Add it to the hashtable
            addEntry(entry);

            // Either overwrite the destination file
            // or we skip it in case the local file is newer
            if (ACTION_OVERWRITE == should) {
                // Also taken when no local file exists, since resolveConflict returns
                // ACTION_OVERWRITE then.
                info.requestUpdate();
            } else // If we have to skip this file, then mark it as cancelled
            if (ACTION_SKIP == should) {
                // -102 and 10 are the same status codes that drainEvents writes to the dialog.
                entry.status = -102;
                transferDialog.getModel().setStatus(docId.longValue(), -102);
            } // Otherwise mark it as failed and disconnect
            else {
                entry.status = 10;
                transferDialog.getModel().setStatus(docId.longValue(), 10);
                info.disconnectFromGraph();
            }
        }
    }


    /**
     * Update the GUI with the progress that occurred.
     *
     * @param trinfo  The transfer event
     */
    public void onUpdate(final FileTransferInfo trinfo, final boolean co) {
        handleEvent(trinfo);
    }


    /**
     * Runs on transfer threads; events arriving after destroy are dropped. Each event schedules a
     * drain, and a drain empties the whole queue, so later drains may find it empty.
     */
    private final void handleEvent(final FileTransferInfo event) {
        if (event.getStatus() == 10)
            DebugLog.log("Receive failed event: " + event, DebugLog.Level.DEBUG, false);

        if (destroyState == 1) {
            return;
        }

        synchronized (pendingEvents) {
            // Added at the tail and removed from the head, so events in one batch are handled
            // in arrival order.
            pendingEvents.addLast(event);
        }

        try {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        drainEvents();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The queue lock is held only to take one event and never while the dialog is updated, so
     * handleEvent never waits on the dialog. A drain stops at the first event whose path is not
     * tracked, and later events wait for the next scheduled drain.
     */
    private void drainEvents() {
        while (true) {
            final FileTransferInfo info;

            // Nonexcessively enter the synchronized block to prevent dead lock situation.
            synchronized (pendingEvents) {
                if (0 == pendingEvents.size()) {
                    return;
                }
                info = (FileTransferInfo) pendingEvents.removeFirst();
            }

            synchronized (this) {
                // Make sure that dialog is not disposed
                if (transferDialog == null) {
                    return;
                }

                FilePath filePath = info.getSourcePath();
                int status = info.getStatus();
                int reason = info.getReason();

                // Find the entry based on the filePath in the info object
                TransferEntry e = findEntryByPath(filePath);

                if (e != null) {
                    long docId = e.getId().longValue();

                    switch (status) {
                        case 4:
                        case 5:
                            // Percent becomes a fraction: 50 is passed as 0.5.
                            transferDialog.getModel().updateProgressById(docId, info.getPercent() / 100.0,
                                    status, info.getBps());
                            break;
                        case 6:
                            transferDialog.getModel().setStatus(docId, 6);
                            break;
                        case 10:
                            // A failure with reason 3 is shown with the same -102 status as a
                            // skipped file.
                            if (reason == 3 && e != null) {
                                transferDialog.getModel().setStatus(docId, -102);
                            } else {
                                transferDialog.getModel().setStatus(docId, 10);
                            }
                            break;

                        case 11:
                            transferDialog.getModel().updateProgressById(docId,
                                    info.getPercent() / 100.0, 11, info.getBps());
                            break;
                        case 12:
                            transferDialog.getModel().setStatus(docId, 12);
                            break;
                        default:
                            transferDialog.getModel().setStatus(docId, status);
                            break;
                    }

                    transferDialog.updateButtonStates();
                    // The entry keeps the last event status; isFinished and onPause read it.
                    if (e != null)
                        e.status = status;
                } else {
                    DebugLog.log("Cannot find file info for: " + filePath, DebugLog.Level.DEBUG, false);
                    return;
                }
            }
        }
    }

    private final void onCancel(int type, FilePath filePath) {
    }

    private final void addEntry(TransferEntry e) throws TransferException {
        synchronized (entries) {
            // Keyed by file path, so an entry with an equal path replaces the earlier one in the
            // map.
            entries.put(e.file, e);

            transferDialog.getModel().replaceTransfer(e.getId().longValue(),
                    e.file.getFullName(), 0, "***",
                    e.info.getTimestamp(), 0, 0, -1, e.file);
        }
    }

    /**
     * Also destroys the entry and its SubscriptionModel, so the entry must not be used afterwards.
     */
    private final void removeEntry(TransferEntry e) {
        synchronized (entries) {
            if (entries.remove(e.file) == null)
                DebugLog.log("Cannot delete from file info queue: " + e.file, DebugLog.Level.INFO, true);
            transferDialog.getModel().removeRow(e.getId().longValue());
        }
        e.destroy();
    }


    // -----  KTransferLister methods  ----

    public void onFinished(final FileTransferInfo trinfo) {
    }


    /**
     * Callback large object read request.
     *
     * @param data  The transfer event of the file to receive
     * @return      True = accepted
     */
    public boolean onReceiveRequest(FileTransferInfo data) {
        FilePath filePath = data.getSourcePath();
        // Accept only files that are being tracked
        return findEntryByPath(filePath) != null;
    }


    /**
     * Callback file entry release
     *
     * @param ids  Array with the ids of the entries that
     * were removed.
     */
    public void onRowsRemoved(long[] ids, boolean send) {
        // removeEntry takes the same entries lock again, which Java monitors allow. Each id is
        // resolved through the dialog row before that row is removed.
        synchronized (entries) {
            for (int i = 0; i < ids.length; i++) {
                TransferEntry e = findEntryById(ids[i]);
                if (e != null)
                    removeEntry(e);
            }
        }
    }

    /**
     * Stops the transfers of the given rows.
     *
     * @param rows  The row ids
     */
    public void onResume(long[] rows) {
        for (int i = 0; i < rows.length; i++) {
            // Each row id must map to a tracked entry.
            TransferEntry e = findEntryById(rows[i]);
            e.info.sendStop();
        }
    }

    /**
     * Confirms viewing of the given rows that are ready to be viewed.
     *
     * @param rows  The row ids
     */
    public void onPause(long[] rows) {
        for (int i = 0; i < rows.length; i++) {
            TransferEntry e = findEntryById(rows[i]);
            // Only entries whose last status is 11 are confirmed.
            if (e != null && e.status == 11) {
                fileTransfer.confirmView(e.file.getFile());
            }
        }
    }

    public void onClosed() {
    }

    /**
     * Linear scan that returns the first entry with the same document id.
     */
    protected TransferEntry findEntry(TransferEntry test) {
        TransferEntry result = null;
        synchronized (entries) {
            Enumeration e = entries.elements();
            while (e.hasMoreElements()) {
                TransferEntry entry = (TransferEntry) e.nextElement();
                if (entry.matches(test)) {
                    result = entry;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Return true if all entries are finished
     *
     * @return   The allFinished value
     */
    public boolean allFinished() {
        // False when there are no entries. With two entries, one of them unfinished, the result is
        // also false.
        boolean flag = false;
        synchronized (entries) {
            Enumeration e = entries.elements();
            flag = e.hasMoreElements();
            while (e.hasMoreElements()) {
                TransferEntry entry = (TransferEntry) e.nextElement();
                flag = flag && entry.isFinished();
            }
        }
        return flag;
    }


    /***
     * Checks if we have a file with the same name in the local file system.
     * If the file exists, then ask the user how to resolve conflict.
     */
    protected int resolveConflict(FilePath filePath, StringBuffer newPath, long nTimeStamp, Date date) {
        // A missing file is overwritten without asking.
        boolean exists = new File(filePath.getFullName()).exists(); // check if existed!
        int s = ACTION_OVERWRITE;
        if (exists) {
            // If a policy was already chosen for all files, apply it.
            if (overwritePolicy != MODE_ASK)
                return overwritePolicy;

            // Prepare the destination file
            SkinAPI k = context.getSkinApi();
            OverwriteItemFileUnknown item1 = new OverwriteItemFileUnknown(k,
                    filePath.getFullName(),
                    null, new Long(nTimeStamp), date);

            OverwriteItemFile item0 = new OverwriteItemFile(k, new File(filePath.getFullName()));

            // Now, display the dialog. Ask in a blocking manner what the user wants to do
            OverwriteDlg ovdlg = new OverwriteDlg(k, transferDialog.getFrame(), item0, item1);
            // Modal: blocks until the user answers. Answers 3 and 4 act like 0 and 1 but are also
            // remembered. Any other answer remembers ACTION_NONE, so later conflicts are dropped
            // without asking until the next reset. Rename is never remembered.
            int answer = ovdlg.show();
            s = ACTION_NONE;
            switch (answer) {
                case 0:
                    s = ACTION_OVERWRITE;
                    break;
                case 1:
                    s = ACTION_SKIP;
                    break;
                case 2:
                    s = ACTION_RENAME;
                    newPath.append(ovdlg.getNewName());
                    break;
                case 3:
                    s = ACTION_OVERWRITE;
                    overwritePolicy = s;
                    break;
                case 4:
                    s = ACTION_SKIP;
                    overwritePolicy = s;
                    break;
                default:
                    s = ACTION_NONE;
                    overwritePolicy = s;
                    break;
            }
        }
        return s;
    }


    /** Cleanup this object */
    public void destroy() {

        // A second call returns early.
        if (destroyState == 0) {
            destroyState = 1;
        } else if (destroyState == 1) {
            return;
        }

        if (null == transferDialog) return;

        // Rows are released first so each entry's SubscriptionModel is destroyed before the dialog
        // is disposed.
        onRowsRemoved(transferDialog.getModel().getAllIds(), true); // Release everything!

        // Dispose the dialog
        Disposer.dispose(transferDialog);
        Disposer.dispose(entries);
    }

    // ---------  Helper methods  -------------------------------------------

    private final TransferEntry findEntryById(long docId) {
        // The row data is the FilePath passed to addRow, so the lookup goes through the path key.
        return findEntryByPath((FilePath) transferDialog.getModel().getTransferById(docId).getData());
    }

    private final TransferEntry findEntryByPath(FilePath path) {
        TransferEntry e = null;
        synchronized (entries) {
            e = (TransferEntry) entries.get(path);
        }
        return e;
    }


    // ---------  Inner classes  ----------------------------------------------

    // Helper class to keep track of what we downloaded so far
    protected static class TransferEntry implements Destroyable {
        private Duid docId;
        private SubscriptionModel info;
        private FilePath file;
        private int status;
        
        public static final int STATUS_IDLE = 0;
        public static final int STATUS_ACTIVE = 1;
        public static final int STATUS_DONE = 2;
        
        public TransferEntry(Duid docId, SubscriptionModel info, FilePath filePath) {
            this.docId = docId;
            this.info = info;
            this.file = filePath;
            this.status = STATUS_IDLE;
        }

        /**
         * Compares document ids only.
         */
        public boolean matches(TransferEntry entry) {
            return this.docId.equals(entry.getId());
        }

        public Duid getId() {
            return docId;
        }

        public boolean isFinished() {
            return TransferStatusCell.isActiveState(status);
        }

        public void destroy() {
            docId = null;
            file = null;
            info.destroy();
            info = null;
        }        

        public String toString() {
            return "duid=" + docId + "; name=" + file + "; status=" + status;
        }
    }
}
