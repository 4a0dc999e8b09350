package qnext.external.services.file.common.gui;

import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.overwrite.OverwriteDlg;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.data.simple.Pair;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.external.util.text.StringUtil;
import qnext.external.services.util.log.Logger;
import qnext.services.api.SkinAPI;

/**
 * Shows modal question and overwrite dialogs and records each under a holder while it is open, so
 * closeDialogsFor can dismiss everything a holder owns.
 */
public final class FileDialogs {

    private static final int ITEM_NAME_MAX_LENGTH = 50;
    
    
    /**
     * With allowAll, these values equal the button indexes returned by the dialog. The label order
     * in showConfirmDialog must follow them.
     */
    public static final int RESULT_YES     = 0;
    public static final int RESULT_YES_ALL = 1;
    public static final int RESULT_NO      = 2;
    public static final int RESULT_NO_ALL  = 3;
    public static final int RESULT_CANCEL  = 4;

    /**
     * Shown dialogs; each list entry is a pair: holder object -> dialog.
     */
    private static final LinkedList openDialogs = new LinkedList();

    /**
     * Shows a question dialog with "Yes"/"No" buttons, optionally with "Yes All"/"No All" and "Cancel".
     * Call this method only in the event dispatch thread (EDT)!
     * 
     * @param holder The owner under which the dialog is registered while it is shown.
     * @param allowAll Whether the actions "Yes All"/"No All" should be offered.
     * @param allowCancel Whether the action "Cancel" should be offered.
     * @return One of the RESULT_ constants.
     */
    public static final int showConfirmDialog(
            SkinAPI skinAPI, JFrame parent, Object holder, String title, 
            String message, boolean allowAll, boolean allowCancel, int iconId) { 
        
        // Throws instead of switching threads, because the dialog result is needed synchronously.
        if (false == SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Call in not Event Dispatch Thread");
        }

        String labels[]= null;
        if (allowAll) {
            // This label order makes the button index equal the matching RESULT_ value, so no
            // remapping is needed below.
            labels = allowCancel ? new String[5] : new String[4];
            labels[0] = "IDS_DLG_COMMON_YES";
            labels[1] = "IDS_DLG_COMMON_YES_ALL";
            labels[2] = "IDS_DLG_COMMON_NO";
            labels[3] = "IDS_DLG_COMMON_NO_ALL";
            if ( allowCancel) labels[4] = "IDS_DLG_COMMON_CANCEL";
        } else {
            labels = allowCancel ?  new String[3] :new String[2]; 
            labels[0] =  "IDS_DLG_COMMON_YES";
            labels[1] =  "IDS_DLG_COMMON_NO";
            if (allowCancel) labels[2] = "IDS_DLG_COMMON_CANCEL";
        }
             
        int result = showDialog(skinAPI, parent, holder, title, message, labels, iconId);
         
        if (allowAll) {
            // -1 means no button was chosen and is treated as Cancel.
            return (-1 == result) ? RESULT_CANCEL : result;
        } 
        // In the short layout, index 1 is No and index 2 is Cancel, so both are remapped. Any
        // other value, -1 included, becomes Cancel.
        switch (result) {
            case 0 : return RESULT_YES; 
            case 1 : return RESULT_NO; 
            case 2 : return RESULT_CANCEL; 
            default : return RESULT_CANCEL;
        }
    }
    
    /**
     * Shows a question dialog and registers it under the holder while it is open.
     * Call this method only in the event dispatch thread (EDT)!  
     * @param parent The parent window of the dialog.
     * @param message The message to be shown.
     * @param title The title of the dialog.
     * @param labels Dialog button labels.
     * @param holder Used for separation of dialogs by holder.
     * 
     * @return the index of the pressed button as returned by the dialog
     */
    private static int showDialog(
            SkinAPI skinAPI, JFrame parent,
            Object holder, String title, String message, String[] labels, int iconId) {
        
            CommonDialog dialog = CommonDialog.createCustomDialogFromResource(skinAPI, parent, 
                    message, title, "Common.Question", labels, iconId, null, null);
            // Registered before showing so closeDialogsFor can close the dialog while it is open.
            registerDialog(holder, dialog);             
                    
            dialog.show(0);
            int result = dialog.getResult();
            
            // dialog is ended
            unregisterDialogs(holder, dialog);
            return result;
    }


    public static final int confirmDelete(SkinAPI skinAPI, JFrame parent, 
            Object holder, KPath path, boolean ask, boolean allowAll) {

        // A null path is logged and answered No, so nothing gets deleted.
        if (null == path) {
            Logger.log("Invalid path (null) for delete", Logger.LogLevel.ERROR, true);
            return RESULT_NO;
        }
        
        // Without ask, deletion goes ahead as if Yes All had been chosen.
        int result = RESULT_YES_ALL;
        if (ask) {
            Integer title;
            if (path instanceof SystemPath) {
                title = FileStrings.EXPLORER_WANT_TO_DEL_LOCAL_ID;
            } else {
                title = FileStrings.EXPLORER_WANT_TO_DEL_REMOTE_ID;
            }
            
            // Long names are cut to 50 characters before replacing %item% in the question.
            String itemName = StringUtil.shorten(path.getItemName(), ITEM_NAME_MAX_LENGTH, 0); 
            int iconId = allowAll ? 3 :1;
            String title_msg = StringUtil.replace(FileStrings.getString(skinAPI, title), "%item%", itemName);
            // No Cancel button is offered. With allowAll off, closing the dialog without a choice
            // still gives RESULT_CANCEL.
            result = showConfirmDialog(skinAPI, parent, holder, FileStrings.getString(skinAPI, 
                    FileStrings.EXPLORER_DEL_ITEMS_ID), title_msg, allowAll, false, iconId);
        }
        return result;
    }    


    public static final int showOverwriteDialog(SkinAPI skinAPI, KFSPersistentPairInfo queueItem,
           Object holder, JFrame parent) {
        
        int result = RESULT_YES_ALL;  
        // On download the local file is the one overwritten, and on upload the remote one. This
        // decides which file is target and which is source.
        File localFile = queueItem.getLocalSysFullName().toFile();
        PersistentFile target;
        PersistentFile source; 
            
        if (queueItem.isDownload()) {
            target = new PersistentFile(localFile);
            source = queueItem.getRemotePersistentFile();
        }
        else {
            target = queueItem.getRemotePersistentFile();
            source = new PersistentFile(localFile);
        }
        
        OverwriteDlg dialog = new OverwriteDlg(skinAPI, parent, target, source);
        registerDialog(holder, dialog);
        
        // The value the dialog returns is passed on unchanged, with no mapping to RESULT_ values.
        result = dialog.show(); 
        
        unregisterDialogs(holder, dialog);
       
        dialog = null;
        return result;
    }
    

    /**
     * Closes all dialogs that are registered for the specified holder.
     */
    public static void closeDialogsFor(final Object holder) {
        // Matching entries are removed under the lock and each dialog is disposed. A dialog's own
        // unregister call then finds nothing and only logs a warning.
        SkinThreads.runOnSkinThread(new Runnable() {
            public void run() {
                synchronized (openDialogs) {
                    Iterator it = openDialogs.iterator();
                    while (it.hasNext()) {
                        Pair entry = (Pair)it.next();
                        if (entry.getKey().equals(holder)) {
                            it.remove();
                            disposeDialog(entry.getValue());
                        }
                    }
                }
            }
        });
    }
    

    private static void registerDialog(Object holder, Object dlg) {
        synchronized (openDialogs) {
            final Pair entry = new Pair(holder, dlg);
            openDialogs.add(entry);
        }
    }
    
    private static void disposeDialog(final Object dialog) {
        try {
            // Hiding and disposing happen on the event thread. Any RuntimeException that reaches
            // this point is logged, not thrown to the caller.
            SkinThreads.runOnSkinThread(new Runnable() {
                public void run() {
                    if (dialog instanceof CommonDialog) {
                        ((CommonDialog)dialog).hide();
                    } else if (dialog instanceof OverwriteDlg) {
                        OverwriteDlg d = (OverwriteDlg)dialog;
                        d.hide();
                        d.dispose();
                    } else {
                        throw new IllegalArgumentException("Invalid dialog instance: " + dialog);
                    }
                }
            });
        } catch (RuntimeException e) {
            Logger.logException(e, Logger.LogLevel.ERROR);
        }
    }
    

    /**
     * @param dialog If specified (not null), the specified dialog is meant to be removed. If not specified 
     *        (null) - all dialogs that belong to the specified holder should be removed.
     */
    private static void unregisterDialogs(Object holder, Object dialog) {
        // The holder must not be null. A null dialog means every dialog of this holder is removed.
        if (null == holder) {
            throw new NullPointerException("Invalid holder");
        }
        synchronized (openDialogs) {
            Iterator it = openDialogs.iterator();
            int count = 0;
            while (it.hasNext()) {
                Pair entry = (Pair)it.next();
                if (entry.getKey().equals(holder)) {
                    Object value = entry.getValue();
                    if ((null == dialog) || value.equals(dialog)) {
                        ++count;
                        it.remove();
                        disposeDialog(value);
                    }
                }
            }
            // A count of 0 means the dialog was already removed, for example by closeDialogsFor. A
            // count above 1 means it was registered more than once.
            if (null != dialog) {
                if (0 >= count) {
                    Logger.log("Dialog is already removed: " + dialog, Logger.LogLevel.WARNING, false);
                }
                else if (1 < count) {
                    Logger.log("There are " + count + " removed dialogs: " + dialog, Logger.LogLevel.WARNING, false);
                }
            }
        }
    }
}
