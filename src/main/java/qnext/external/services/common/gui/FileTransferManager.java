/*
 * Receives files into a user-chosen folder and shows each transfer as a row in a Swing transfer
 * dialog. The constructor wires this object as the file listener of the environment's
 * KFileTransfer. addFile then sets the destination and a fresh tag, and onFileRequest sends a
 * request built from them. Each answered request goes to processEvent, either directly or batched
 * onto the event thread by queueEvent. processEvent settles overwrite conflicts, registers a
 * FileTransferItem in fileItemQueue (keyed by its ShellFile) and in the dialog model (keyed by
 * duid), then starts, cancels or releases the request. Progress updates arrive through onUpdate,
 * are queued, and are replayed on the event thread to update rows and item status.
 */
package qnext.external.services.common.gui;

import com.zalrelix.common.dialog.choosers.folder.FolderChooserDialog;
import com.zalrelix.common.dialog.overwrite.OverwriteDlg;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFile;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFileUnknown;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import qnext.external.services.common.app.context.ApplicationContext;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.representer.ClientRepresenter;
import qnext.external.services.common.gui.filetransferdialog.FileTransferDialog;
import qnext.external.services.common.gui.filetransferdialog.TransferListener;
import qnext.external.services.common.gui.filetransferdialog.skin.TransferDialogView;
import qnext.external.services.common.gui.filetransferdialog.status.TransferStatusCell;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.model.TransferException;
import qnext.external.services.common.network.filetransfer.FileTransferInfo;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.develop.log.DevLog;
import qnext.external.services.lib.framework.filter.BuildGraph;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.filesystem.ShellFile;
import qnext.services.api.SkinAPI;

/**
 * Also acts as the dialog's TransferListener, so row removal, pause and resume from the dialog
 * come back into onRowsRemoved, onPause and onResume.
 */
public class FileTransferManager implements TransferListener, KFileTransfer.FileEventListener, Disposable {
    // Instance of filechooser to use currently choosed folder in 
    // other chooses as default value
    private static File lastDirectory = FileSystemView.getFileSystemView().getDefaultDirectory();

    // Logging flag
    private static final boolean verboseLogging = false;

    // Logging flag
    private static final boolean traceEnabled = false;
    
    // Shared kernel filetransfer object
    private Class fileTransferClass = ((Object)new KFileTransfer()).getClass();

    /**
     * Found through findByClass on the local environment in the constructor; this object registers
     * itself as its file listener.
     */
    protected KFileTransfer fileTransfer;
    
    // Local reference to ApplicationContext
    protected ApplicationContext appContext;
    
    // Underlying dialog
    protected FileTransferDialog dialog;
    
    // Storage for all the files that are to be transfered
    protected final Hashtable fileItemQueue = new Hashtable();

    /**
     * Taken from the application context and handed to every ClientRepresenter that onFileRequest
     * creates.
     */
    protected DynamicFilter dynamicFilter;
    
    /**
     * Also handed to every ClientRepresenter that onFileRequest creates.
     */
    protected BuildGraph buildGraph;
    
    /**
     * Id of the local KBaseClient; addFile passes it with every tag registration.
     */
    protected int clientId;
    
    // Information of the current file
    protected ShellFile fileInfo;
    
    // Name of the tag currently used
    protected String tagName;
    
    // Prefix for the overwrite tag
    private static final String OVERWRITE_TAG_PREFIX = "DOVF";
    
    // Counter for the sending processes
    private static int tagCounter = 0;
    
    // Array of the tag names
    protected static String[] tagNames;

    // Value to prompt the user
    protected static int ACTION_PROMPT = 0;
    
    // Value to skip overwriting
    protected static int ACTION_SKIP = -1;
    
    // Value to cancel the action
    protected static int ACTION_CANCEL_ALL = -2;
    
    // Flag for overwriting
    protected static int ACTION_OVERWRITE = -3;
    
    // Flag for rename
    protected static int ACTION_RENAME = -4;
    
    // Overwrite action
    protected int overwriteAction;

    // Requests waiting to be processed on the event thread
    private final LinkedList pendingEvents = new LinkedList();
    
    /**
     * Guarded by the flushRunnable monitor. While true, a flush is already posted, so further
     * queueEvent calls only append to pendingEvents.
     */
    private boolean flushScheduled;
    
    // Processes the queued requests on the event thread
    private final Runnable flushRunnable = new Runnable(){
    
        // Synchronized on the runnable itself, the same monitor queueEvent uses, so no tuple can
        // be added while a batch is processed and cleared. Otherwise an event added mid-batch
        // could be lost to clear().
        public synchronized void run() {
            
            Iterator i = pendingEvents.iterator();
            
            while(i.hasNext()){
                Object[] tuple = (Object[])i.next();
                    ClientRepresenter fileRequest = (ClientRepresenter)tuple[0];
                    ShellFile info = (ShellFile)tuple[1];
                
                    try {
                        // Runs on the event thread. resolveConflict may open a modal overwrite
                        // dialog here, and queueEvent callers on other threads block until the
                        // batch ends.
                        processEvent(fileRequest, info);
                    } 
                    catch (TransferException ex) {
                        // A failing tuple is only printed; the remaining tuples of the batch are
                        // still processed.
                        ex.printStackTrace();
                    }
            }
            
            pendingEvents.clear();
            
            flushScheduled = false;
        }
    };
    
    public FileTransferManager(ApplicationContext appContext){
        // Prompt mode means the first existing file in a batch opens the overwrite dialog.
        this.overwriteAction	= ACTION_PROMPT;
        this.appContext			= appContext;
        
        // Dialog
        TransferDialogView transferDialogBuilder = new TransferDialogView();

        transferDialogBuilder.getContext().setSkinApi(appContext.getSkinApi());
        this.dialog	= (FileTransferDialog)transferDialogBuilder.createComponent(FileTransferDialog.class);
        
        // The dialog calls back into this object as its TransferListener.
        this.dialog.showDialogForMode( this, 2 );
        // One ShellFile instance is reused as the destination; addFile and chooseDestination
        // mutate it instead of replacing it.
        this.fileInfo = new ShellFile("");
        
        // File Transfer communication
        EnvironmentInterface environmentInterface = this.appContext.getBuildGraph().getLocalEnvironment();
        
        // The lookup key is the class of a throwaway KFileTransfer instance; the shared instance
        // comes from the environment.
        this.fileTransfer = (KFileTransfer)environmentInterface.findByClass(this.fileTransferClass);
        
        this.clientId = ((KBaseClient)environmentInterface.findByClass(KBaseClient.class)).getClientId();
        
        this.dynamicFilter = appContext.getDynamicFilter();
        
        this.buildGraph = appContext.getBuildGraph();
        
        // Registered last, so callbacks from the transfer layer only start once every field above
        // is set.
        this.fileTransfer.setFileListener(this);
    }
    
    /**
     * Lets the user choose a destination folder.
     * @return Path of the chosen folder, or <code>null</code> if cancelled
     */
    public static String chooseFolder (ApplicationContext appContext) {

        SkinAPI skin=appContext.getSkinApi();
        
        // Opens at lastDirectory, which is static and so shared by every manager in the process.
        final FolderChooserDialog dialog = new FolderChooserDialog( skin, skin.getFrame(1), null, 
                false, false, false, new File[]{lastDirectory}, false );

        dialog.setTitle(appContext.getString(SkinStrings.MSG_SAVE_IMAGE_DEST_FOLDER_ID));

        dialog.show(1);

        File fileName = null;
        if ( dialog.isConfirmed() ) {
            fileName = dialog.getChooser().getSelectedFolder();
        }
        
        dialog.dispose();
        
        if ( fileName != null ) {
            // lastDirectory only changes on confirmation; a cancel leaves the previous folder for
            // the next chooser.
            lastDirectory = fileName;
            return fileName.getPath();
        }
        else{
            return null;
        }
    }

    /**
     * Returns the shared fileInfo instance, not a copy, so later addFile calls change what the
     * caller holds.
     */
    public ShellFile chooseDestination(){
        
        String selectedFolder = chooseFolder( appContext );
        if ( null != selectedFolder ){
            fileInfo.setPath( selectedFolder );
            fileInfo.resetPath();
            return fileInfo;
        }
        else{
            return null;
        }
    }
    
    public void addFile(ShellFile fileInfo){
        // The added file becomes the parent of the shared destination; the tag registered below
        // uses the added file's own path.
        this.fileInfo.setParent(fileInfo);
        this.fileInfo.resetPath();

        this.overwriteAction = ACTION_PROMPT;
        
        // tagCounter is static, so tags are unique across managers: the first call anywhere yields
        // "%%DOVF0%%", the next "%%DOVF1%%".
        this.tagName = "%%"+OVERWRITE_TAG_PREFIX+tagCounter+"%%";
        tagCounter++;
        
        this.fileTransfer.addTagName( this.clientId, this.tagName, new FilePath(fileInfo.getPath()) );
    }

    /**
     * Shows the transfer dialog and resets the overwrite choice.
     */
    public void showDialog() {
        this.dialog.setVisible(true);
        this.overwriteAction = ACTION_PROMPT;
    }
    
    /**
     * Uses whatever tagName and fileInfo the last addFile left, so addFile must run before
     * requests arrive or the tag is still null.
     */
    public void onFileRequest( Duid uid, int event ) {
        
        ClientRepresenter fileRequest = new ClientRepresenter( this, uid);
        fileRequest.setDynamicFilter( this.dynamicFilter );
        fileRequest.setBuildGraph( this.buildGraph );
        // Connect to the server
        fileRequest.connect2();
        // Request a file
        fileRequest.sendRequest( this.tagName, this.fileInfo );
    }

    /**
     * Each call stores one pair, but only the first call since the last flush posts flushRunnable.
     * Three quick calls give one invokeLater and one batch of three.
     */
    public void queueEvent(final ClientRepresenter fileRequest, final ShellFile info) {
        
        synchronized(flushRunnable){
            pendingEvents.add( new Object[]{fileRequest, info} );
            if ( false == flushScheduled ) {
                flushScheduled = true;
                SwingUtilities.invokeLater(flushRunnable);
            }
        }
    }
    
    /**
     * resolveConflict runs before the duplicate check, so the user may be prompted even for a
     * request that is then dropped as a duplicate.
     */
    public void processEvent(final ClientRepresenter fileRequest, final ShellFile info) throws TransferException {
        
        // duid of the current transfer
        Duid uid = fileRequest.getRootDuid();
        // Create a new select item
        FileTransferItem item = new FileTransferItem( uid, fileRequest, info );
        
        // The path string buffer
        StringBuffer buffer = new StringBuffer(0);
        
        // Resolve file conflicts
        int overwrittenFlag = resolveConflict(info, buffer, fileRequest.getVersion(), fileRequest.getTimestamp());

        FileTransferItem existing = findMatching(item);
        boolean add = true;
        // A finished item with the same duid is removed (row and item destroyed) and replaced. One
        // still in progress makes the new request be released.
        if ( null != existing ) {
            if ( existing.isFinished() ){
                this.removeFileItem(existing);
            }
            else{
                // A transfer with the same duid is still running
                add = false;
            }
        }
        
        // Premature cancellation
        if(    false == add
            || overwrittenFlag == ACTION_SKIP){
            fileRequest.release();
            return;
        }
        
        // If the file will be copied to the another place
        if ( overwrittenFlag == ACTION_RENAME ){
            // On rename the request is re-sent toward the parent of the new name with the same
            // tag. The function returns before registration, so no item or row exists for this
            // request.
            ShellFile fileInfo = new ShellFile(buffer.toString());
            item.fileInfo = fileInfo;
            fileRequest.sendRequest(tagName, (ShellFile) fileInfo.getParent());
            overwrittenFlag = ACTION_OVERWRITE;
            return;
        }
        
        // Register a new file item
        this.registerFileItem(item);
        
        // If the file won't be overwritten or copied to the some place
        if (    ACTION_OVERWRITE == overwrittenFlag ) {
            // Only this branch starts the transfer. Cancel-all leaves the row with status -102,
            // and any other flag sets status 10 and releases the request.
            fileRequest.sendStartCommand();
        }
        else if (    ACTION_CANCEL_ALL == overwrittenFlag ) {
            item.status = -102;
            this.dialog.getModel().setStatus( uid.longValue(), -102 );
        }
        else {
            item.status = 10;
            this.dialog.getModel().setStatus( uid.longValue(), 10 );
            fileRequest.release();
        }
    }

    public void onUpdate( FileTransferInfo event, boolean traceLogged){
        // traceLogged is ignored; every update goes through the event queue.
        this.enqueueEvent( event );
    }

    // Transfer events waiting to be shown in the dialog
    private final LinkedList eventQueue = new LinkedList();

    /**
     * Events are added at the back and removed from the front, so pending events are shown in
     * arrival order.
     */
    private final void enqueueEvent( FileTransferInfo event ) {
        
        // 10 is the failed status
        if ( event.getStatus() == 10){
            // Failed events are still queued below; this only logs them.
            DevLog.log("Receive failed event: " + event, DevLog.LogLevel.INFO, false);
        }
                
        // Once destroy() has started, events are dropped instead of queued.
        if(this.destroyState == 1){
            return;
        }

        synchronized (eventQueue) {
            eventQueue.addLast(event);
        }

        try {
            // One runnable is posted per event, but each drains the whole queue. Later runnables
            // often find it empty and return at once.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        // Handling of the shown events in GUI thread context
                        drainEvents();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the event thread. The queue lock is held only to take one event, so the transfer
     * layer can keep adding while the dialog is updated.
     */
    private void drainEvents() {
        
        while (true) {
            FileTransferInfo event = null;
            synchronized (eventQueue) {
                if (0 == eventQueue.size()) {
                    break;
                }
                else {
                    event = (FileTransferInfo)eventQueue.removeFirst();
                }
            }

            synchronized (this) {

                // Checked under the manager's lock so a drain cannot race the dialog teardown in
                // destroy().
                if(this.dialog == null){
                    // we were destroyed
                    break;
                }
                ShellFile fileInfo = new ShellFile(event.getSourcePath().getFullName());
                int type           = event.getStatus();
                int errorCode      = event.getReason();
                
                // Finds the item only if the new ShellFile equals a registered key under
                // ShellFile's equals and hashCode.
                FileTransferItem item = this.findByInfo(fileInfo);
                if(item == null){
                    DevLog.log("Cannot find file info for: " + fileInfo, DevLog.LogLevel.INFO, false);
                    // An unknown file ends this drain pass. Events behind it stay queued until
                    // another posted runnable drains again.
                    break;
                }
                Duid duid = item.getUid();
                long fileId = duid.longValue();
                switch (type) {
                    case 4:
                    case 5:
                        // Percent becomes a fraction for the model: 45 gives 0.45.
                        dialog.getModel().updateProgressById(fileId, ((double)event.getPercent())/100, type, event.getBps());
                        break;
                    case 6:
                        dialog.getModel().setStatus(fileId, 6);
                        break;
                    case 10:
                        // error code 3 marks the transfer as cancelled
                        if(errorCode != 3){
                            dialog.getModel().setStatus(fileId, 10);
                        }
                        else{
                            if(item != null){
                                // With reason 3 the row gets -102, the same status processEvent
                                // gives a cancel-all item; any other reason marks it 10.
                                dialog.getModel().setStatus(fileId, -102);
                            }
                        }
                        break;
                    case 11:
                        dialog.getModel().updateProgressById(fileId, ((double)event.getPercent())/100, type, event.getBps());
                        break;
                    case 12:
                        dialog.getModel().setStatus(fileId, 12);
                        break;
                    default:
                        dialog.getModel().setStatus(fileId, event.getStatus());
                        break;
                }
                dialog.updateButtonStates();
                if(item != null){
                    // The raw event type becomes the item status, which isFinished() and
                    // onPause() read.
                    item.status = type;
                }
            }
        }
    }

    private final void onProgressTick(int tick, ShellFile fileInfo){
    }
    
    /**
     * The row's data object is item.fileInfo, the same object used as the queue key. findByFileId
     * relies on this to map a row id back to its item.
     */
    private final void registerFileItem(FileTransferItem item) throws TransferException {

        synchronized(this.fileItemQueue){
            this.fileItemQueue.put(item.fileInfo, item);
            this.dialog.getModel().replaceTransfer(
                    item.getUid().longValue(), item.fileInfo.getPath(), 0, "***",
        			item.fileRequest.getVersion(), 0, 0, -1, item.fileInfo
        			);
        }
    }
    
    private final void removeFileItem(FileTransferItem item){
        
        synchronized(this.fileItemQueue){
            // A missing key is logged but the row is still removed and the item destroyed.
            if( this.fileItemQueue.remove(item.fileInfo) == null ){
                DevLog.log("Cannot delete from file info queue: " + item.fileInfo, DevLog.LogLevel.ERROR, true);
            }
            this.dialog.getModel().removeRow(item.getUid().longValue());
        }
        // Destroying the item also destroys its ClientRepresenter, so a removed item's request
        // cannot be reused.
        item.destroy();
    }
    
    public void onFinished(FileTransferInfo event){
    }
    
    public boolean onReceiveRequest( FileTransferInfo event ){
        // The transfer layer's question is answered true only for files already registered by
        // processEvent.
        return( this.findByInfo(new ShellFile(event.getSourcePath().getFullName())) != null ); 
    }
    
    public void onRowsRemoved(long[] fileIds, boolean done){
        
        // removeFileItem locks the same Hashtable again; Java monitors are reentrant, so the
        // nested lock does not block.
        synchronized(this.fileItemQueue){
            for ( int i = 0; i < fileIds.length; i++ ){
                FileTransferItem fileItem = this.findByFileId(fileIds[i]);
                // Ids whose row has no registered item are skipped.
                if ( fileItem != null ){
                    this.removeFileItem(fileItem);
                }

            }
        }
    }
    
    /**
     * For each id, the item is looked up through its row and its request's stop command is sent.
     */
    public void onResume( long[] duids ){
        
        for ( int i = 0; i < duids.length; i++ ){
            FileTransferItem fileItem = this.findByFileId(duids[i]);
            // If the request isn't yet finished simply cancel it
            fileItem.fileRequest.sendStopCommand();
        }
    }
    
    public void onPause(long[] duids){
        for ( int i = 0; i < duids.length; i++ ){
            FileTransferItem fileItem = this.findByFileId( duids[i]);
            // Only items whose last event type was 11 are confirmed; other states and unknown ids
            // are ignored.
            if(    ( fileItem != null )
                && ( fileItem.status == 11)){
                this.fileTransfer.confirmView(fileItem.fileInfo.getFile());
            }
        }
    }
    
    public void onClosed(){
    }
    
    protected FileTransferItem findMatching( FileTransferItem item ){
        
        // Items match by duid only, so two different paths with the same duid count as the same
        // transfer.
        FileTransferItem temp = null;
        synchronized(this.fileItemQueue){
            Enumeration enumFileItem = this.fileItemQueue.elements();
            while ( enumFileItem.hasMoreElements() ){
                FileTransferItem currentItem = (FileTransferItem)enumFileItem.nextElement();
                if ( currentItem.matches(item) ){
                    temp = currentItem;
                    break;
    			}
    		}
            return( temp );
        }
    }
    
    /**
     * An empty queue reports false, not true. With two items where only one is finished, the AND
     * gives false.
     */
    public boolean allFinished(){
        
        boolean finished;
        synchronized(this.fileItemQueue){
            Enumeration enumFileItem = this.fileItemQueue.elements();
            if ( enumFileItem.hasMoreElements() ){
                finished = true;
            }
            else{
                finished = false;
            }
            
            while ( enumFileItem.hasMoreElements() ){
                FileTransferItem currentItem = (FileTransferItem)enumFileItem.nextElement();
                finished = finished && currentItem.isFinished();
            }
            
            return(finished);
        }
    }

    /**
     * Returns the status of the conflict
     * @param fileInfo        
     * @param fileInfoPath receives the new name when the file is to be renamed
     * @return one of the ACTION_ values
     */
    protected int resolveConflict( ShellFile fileInfo, StringBuffer fileInfoPath, long size, Date timestamp) {

        // Conflict means a file already exists at the destination path; with no file present, the
        // answer is always overwrite.
        File file = new File(fileInfo.getPath());

        if ( file.exists() ) {
            if ( overwriteAction == ACTION_PROMPT ) {

                SkinAPI skin = this.appContext.getSkinApi();
                OverwriteItemFileUnknown unknown = new OverwriteItemFileUnknown( skin, fileInfo.getPath(), null, new Long( size ), timestamp );
                
                OverwriteItemFile overwrite = new OverwriteItemFile( skin, new File( fileInfo.getPath() ) );

                OverwriteDlg dlg = new OverwriteDlg( skin, this.dialog.getFrame(), overwrite, unknown );                

                // Results 0, 1 and 2 apply to this file only. Results 3 and 4, and any other
                // value, are stored in overwriteAction and answer later conflicts without a
                // prompt, until addFile or showDialog resets it.
                int ret = dlg.show();
                switch( ret ) {
                    case 0:
                        return ACTION_OVERWRITE;
                    case 1:
                        return ACTION_CANCEL_ALL;
                    case 2:
                        // The new name is passed back through the caller's buffer, which
                        // processEvent turns into the renamed ShellFile.
                        fileInfoPath.append(dlg.getNewName());
                        return ACTION_RENAME;
                    case 3:
                    	overwriteAction = ACTION_OVERWRITE;
                        return overwriteAction;  
                    case 4:
                    	overwriteAction = ACTION_CANCEL_ALL;
                        return overwriteAction;
                    default:
                    	overwriteAction = ACTION_SKIP;
                        return overwriteAction;    
                }
            }
            else {
                // A remembered choice from an earlier prompt; for example, after result 4 every
                // later conflict returns cancel-all.
                return( overwriteAction );
            }    
        }
        else {
            return ACTION_OVERWRITE;
        }
    }
    
    // 0: alive, 1: destroy in progress
    private volatile int destroyState = 0;
    
    /**
     * Only the first call proceeds; it moves destroyState from 0 to 1, and later calls return at
     * once.
     */
    public void destroy() {
        
        if(destroyState == 0){
            destroyState = 1;
        }
        else if(destroyState == 1){
            return;
        }
        
        if(this.dialog == null){
            // already removed
            return;
        }
        // Stop all current file transfers
        this.onRowsRemoved( this.dialog.getModel().getAllIds(), true);
        // Destroy all the listener-attached queued objects
        Disposer.dispose(this.dialog);
        // Rows were removed first, so every registered item and its request are already destroyed
        // before the queue and dialog are disposed.
        Disposer.dispose(this.fileItemQueue);
    }
    
    /**
     * Goes through the dialog row's stored ShellFile. A row id unknown to the model fails here
     * before the queue is consulted.
     */
    private final FileTransferItem findByFileId(long fileId){
        FileTransferItem item = this.findByInfo( 
                (ShellFile)this.dialog.getModel().getTransferById(fileId).getData() );
        return(item);
    }

    private final FileTransferItem findByInfo(ShellFile fileInfo){
        FileTransferItem item;
        synchronized(this.fileItemQueue){
            // Lookup for the existing item
            item = (FileTransferItem)this.fileItemQueue.get(fileInfo);
        }
        return(item);    	
    }
    
    /**
     * Represents and item that is registered to the filetransfer
     * to check the status of the file request.
     */
    protected static class FileTransferItem implements Disposable {
        
        // The duid of the event
        private Duid uid;

        // The current file request;
        private ClientRepresenter fileRequest;
        
        // The current file that is associated with a given ItemFile instance
        private ShellFile fileInfo;
        
        // The current transfer status
        private int status;
        
        /**
         * These constants only set the starting status. drainEvents later overwrites status with
         * raw event types.
         */
        public static final int STATUS_IDLE 	= 0;
        public static final int STATUS_ACTIVE 	= 1;
        public static final int STATUS_DONE 	= 2;
        
        public FileTransferItem( Duid uid, ClientRepresenter addHandler, ShellFile fileInfo ){
            this.uid = uid;
            this.fileRequest = addHandler;
            this.fileInfo = fileInfo;
            this.status = STATUS_IDLE;
        }
        
        public boolean matches(FileTransferItem item){
            // Equality of duids alone decides a match; path and status are ignored.
            return(this.uid.equals(item.getUid()));
        }
        
        public Duid getUid(){
            return(this.uid);
        }
        
        public boolean isFinished(){
            // Delegates to TransferStatusCell on the raw status, which drainEvents replaces with
            // each event's type.
            return(TransferStatusCell.isActiveState( this.status ));
        }
        
        public void destroy() {
            this.uid = null;
            this.fileInfo = null;
            // Destroys the ClientRepresenter owned by this item, so the item must not be reused
            // after destroy.
            this.fileRequest.destroy();
            this.fileRequest = null;
        }
        
        public String toString(){
            return("duid="+this.uid+"; name="+this.fileInfo+"; status="+this.status);
        }
    }
}
