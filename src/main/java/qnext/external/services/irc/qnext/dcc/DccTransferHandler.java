package qnext.external.services.irc.qnext.dcc;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.file.FileChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.filetransfer.FileTransferDialog;
import qnext.external.services.common.gui.skin.SkinHandler;
import qnext.external.services.common.gui.skin.SkinThreads;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcContext;
import qnext.external.services.irc.core.IrcEvent;
import qnext.external.services.irc.core.IrcServiceBase;
import qnext.external.services.irc.core.CoreMessageCodes;
import qnext.external.services.irc.core.PortRangeParser;
import qnext.external.services.irc.core.ReflectionUtil;
import qnext.external.services.irc.core.TransferManager;
import qnext.external.services.irc.core.dcc.DCCChat;
import qnext.external.services.irc.core.dcc.DCCChatListener;
import qnext.external.services.irc.core.dcc.DCCFileListener;
import qnext.external.services.irc.core.dcc.DCCTransfer;
import qnext.external.services.irc.core.dcc.connection.DCCChatConnection;
import qnext.external.services.irc.core.dcc.connection.DCCFileConnection;
import qnext.external.services.irc.qnext.config2.IrcConfig;
import qnext.external.services.irc.qnext.gui.qnext.client.dcc.KIRCDCCFileTransferDialog;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.DccRequestHandler;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFilterItem;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.editor.FileFiltersSettings;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.general.GeneralDccSettings;
import qnext.external.services.irc.qnext.gui.qnext.skins.handlers.DccDialogSkinHandler;
import qnext.external.services.irc.qnext.util.FileHelper;
import qnext.external.services.lib.external.util.DesktopSupport;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public class DccTransferHandler extends IrcServiceBase implements DCCFileListener, DCCChatListener, DccRequestHandler, FileFilterItem.Replacer {
    private KIRCDCCFileTransferDialog transferDialog;
    private FileFiltersSettings transferRules;
    private GeneralDccSettings dccSettings;
    public static final int DEFAULT_MODE = 0;
    private SkinAPI skin;
    private BaseAPI api;
    private Component parent;
    public static final String receivedDir;
    
    private static final boolean DEBUG = false;
    
    static { receivedDir = FileUtils2.appendTrailingChar(IrcConfig.getInstance().getBaseDir(), DesktopSupport.separatorChar) + "dcc" + DesktopSupport.separatorChar + "received"; }
        
    private final TransferManager transferManager;
    
    private final String downloadDir;
    
    public DccTransferHandler(IrcContext def, TransferManager transferManager) {
        super(def);
        this.transferManager = transferManager;
        
        String qnextdir = FileUtils2.appendTrailingChar(context.getProperty("qnextdir"), DesktopSupport.separatorChar);
        String qnextUid = FileUtils2.appendTrailingChar(context.getProperty("qnextuid"), DesktopSupport.separatorChar);
        this.downloadDir = qnextdir + qnextUid + receivedDir;
    }
    
    public void initialize(SkinAPI skin, BaseAPI api, Component parent) {
        this.skin = skin;
        this.api = api;
        this.parent = parent;
    }
    
    public void closeDialog() {
        
        SkinThreads.runOnSkinThread(new Runnable() { public void run() {
                        if (transferDialog != null)
                            transferDialog.closeDialog();
        }});
        
    }
    
    /** Should only ever be called from the awt-thread! */
    public KIRCDCCFileTransferDialog getTransferDialog() {
        if (false == SwingUtilities.isEventDispatchThread())
            throw new IllegalThreadStateException("NOT ALLOWED TO CALL THIS MEHOD FROM ANOTHER THREAD THEN THE awt-thread!");
        
        ensureDialog();
        return this.transferDialog;
    }
    
    public String getDownloadDir() { return this.downloadDir; }
    
    //-------------------------------------------------------------------------------
    //  Implementation of DccRequestHandler
    //-------------------------------------------------------------------------------
    
    /** Var-replacer that replaces variables with their matching text-values */
    public String replace(String varName, String receiverNick, String fileSenderNick) {
        
        if (varName.equalsIgnoreCase("%Qnext%")) {
            return context.getProperty("qnextdir");
        } else if (varName.equalsIgnoreCase("%QnextUID%")) {
            return context.getProperty("qnextuid");
        } else if (varName.equalsIgnoreCase("%QnextNick%")) {
            return context.getProperty("qnextnick");
        } else if (varName.equalsIgnoreCase("%ReceiverNick%")) {
            if ((receiverNick == null) || (receiverNick.length() == 0))
                return "%ReceiverNick%";
            
            return FileHelper.toSafeName(receiverNick);
        } else if (varName.equalsIgnoreCase("%SenderNick%")) {
            if ((fileSenderNick == null) || (fileSenderNick.length() == 0))
                return "%SenderNick%";
            
            return FileHelper.toSafeName(fileSenderNick);
        }
        
        return "";
    }
    
    public void onFileOffer(IrcEvent caller, String senderNick, String fileName, Integer fileSize, String host, String port) {
        fileName = FileHelper.normalizeFileName(fileName);
        String dirName = null;
        Boolean forceAccept = Boolean.FALSE;
        
        if (this.transferRules.isEnabled()) {
            FileFilterItem selectedMatch = this.transferRules.getDefaultFilter();
            //Find matching filter or use default
            FileFilterItem filterToTest;
            for (Iterator<FileFilterItem> it = this.transferRules.getFilters().iterator(); it.hasNext();) {
                filterToTest = it.next();
                if (filterToTest.matches(fileName)) {
                    selectedMatch = filterToTest;
                    break;
                }
            }
            if (selectedMatch.getBehavior() == FileFilterItem.BEHAVIOR_REJECT) {
                //Ignore file...
                return;
            } else if (selectedMatch.getBehavior() == FileFilterItem.BEHAVIOR_AUTO_ACCEPT) {
                dirName = selectedMatch.expandVariables(this, caller.getNick(), senderNick);
                forceAccept = Boolean.TRUE;
            } else {
                dirName = selectedMatch.expandVariables(this, caller.getNick(), senderNick);
            }
            
        } else {
            dirName = new File(this.downloadDir, FileHelper.toSafeName(senderNick)).getPath();
        }
        receiveFile(caller, senderNick, dirName, fileName, fileSize, host, port, forceAccept);
    }
    
    public void receiveFile(IrcEvent caller, String senderNick, String dirName, String fileName, Integer fileSize, String host, String port, Boolean forceIt) {
        File saveDir = new File(dirName);
        if (false == saveDir.exists()) {
            saveDir.mkdirs();
        }
        
        //File subdirs needs to be stripped in order to handle them
        File saveFile;
        int lastSepChar = fileName.lastIndexOf(File.separatorChar);
        if (lastSepChar == -1) {
            saveFile = new File(saveDir, fileName);
        } else {
            //Get subdir
            String subDir = fileName.substring(0, lastSepChar);
            //Get pure filename
            fileName = fileName.substring(lastSepChar + 1);
            
            //Get subdir as a file
            File subDirFile = new File(saveDir, subDir);
            if (false == isWithinDir(saveDir, subDirFile)) {
                ErrorLogger.warn("IRC - Ignoring dcc file offer with a path outside the download directory");
                return;
            }
            //Does it exist?
            if (false == subDirFile.exists()) {
                //No, create it...
                subDirFile.mkdirs();
            }
            saveFile = new File(subDirFile, fileName);
        }
        
        if (false == isWithinDir(saveDir, saveFile)) {
            ErrorLogger.warn("IRC - Ignoring dcc file offer with a path outside the download directory");
            return;
        }
        
        final DCCFileConnection transfer = new DCCFileConnection(this.context, senderNick, saveFile);
        if (caller instanceof IrcConnection)
            transfer.setConnection((IrcConnection)caller);
        transfer.getTransfer().addListener(this);
        this.transferManager.addTransfer(transfer, false, false);
        
        //Add the transfer to the GUI
        ensureDialog();
        SkinThreads.runOnSkinThread(new Runnable() { public void run() {
            if (forceIt) {
                transferDialog.addStartedIncomingTransfer(transfer.getTransfer(), new Object[] { fileSize, host, port }, true);
            } else {
                transferDialog.addIncomingTransfer(transfer.getTransfer(), new Object[] { fileSize, host, port });
            }
            transferDialog.setVisible(true);
            transferDialog.toFront();
        }});
        
    }
    
    //-------------------------------------------------------------------------------
    //  Chat requests
    //-------------------------------------------------------------------------------
    public void onChatOffer(IrcEvent caller, String senderNick, String host, String port) {
        String title = getText(CoreMessageCodes.DCC_CHAT_REQUEST_TITLE);
        String msg = formatText(CoreMessageCodes.DCC_CHAT_REQUEST_MESSAGE, senderNick);
        final CommonDialog dialog = CommonDialog.createConfirmationDialog(skin, parent, title, msg);
        
        int to = getChatTimeout();
        final AtomicBoolean accepted = new AtomicBoolean(false);
        if (to != 0) {
            final TimeoutCallback cb = new TimeoutCallback() { public void onExpired() {
                if (false == accepted.get()) {
                    //Autohide dialog
                    dialog.hide(-3);
                }
            }};
            
            DialogTimeoutThread timeoutThread = new DialogTimeoutThread(to, cb);
            timeoutThread.start();
        }
        
        dialog.show(0, new IHideListener() { public void hidden(AbstractShowable sender) {
            if (dialog.getResult() == -2) {
                accepted.set(true);
                
                Object[] params = { caller, senderNick, host, port };
                ReflectionUtil.invoke(DccTransferHandler.this, "dccChatRequestAccepted", params);
            }
        }});
    }
    
    /** So we can call this later using a ReflectionUtil */
    public void dccChatRequestAccepted(IrcEvent caller, String senderNick, String host, String port) {
        DCCChatConnection transfer = null;
        try {
            transfer = new DCCChatConnection(
                    this.context,
                    caller.getNick(),
                    senderNick
            );
            transfer.getChat().addListener(this);
            this.transferManager.addTransfer(transfer, false, true);
            if (caller instanceof IrcConnection)
                transfer.setConnection((IrcConnection)caller);
            
            transfer.connect(host, port);
        } catch (Exception e) {
            if (transfer != null) {
                transfer.getChat().removeListener(this);
                transfer.showMessage(formatText(CoreMessageCodes.DCC_CHAT_FAILED, ""));
                transfer.close();
                transfer = null;
            }
        }
    }
    
    public void openChat(IrcEvent caller, String nick) {
        DCCChatConnection transfer = null;
        
        try {
            transfer = new DCCChatConnection(
                this.context,
                caller.getNick(),
                nick
            );
            transfer.getChat().addListener(this);
            transfer.setPortRange(getPortRange());
            if (caller instanceof IrcConnection)
                transfer.setConnection((IrcConnection)caller);
            String ip = transfer.startListening();
            if (ip.length() == 0) {
                transfer.showMessage(getText(CoreMessageCodes.DCC_NO_LOCAL_IP));
            } else {
                String msg = "\u0001DCC CHAT " + "chat " + ip + '\u0001';
                caller.sendMessage(nick, msg);
            }
            
            this.transferManager.addTransfer(transfer, false, true);
        } catch (Exception e) {
            if (transfer != null) {
                transfer.getChat().removeListener(this);
                transfer.getChat().removeListener(this);
                transfer.showMessage(formatText(CoreMessageCodes.DCC_CHAT_FAILED, ""));
                transfer.close();
                transfer = null;
            }
            ErrorLogger.error("Could not open a dcc chat with the disered nick");
            ErrorLogger.log(e, ErrorLogger.LogLevel.ERROR);
        }
        
    }
    
    //-------------------------------------------------------------------------------
    //  File sending
    //-------------------------------------------------------------------------------
    /**
     * File sending offer...
     * @param caller The irc-source that has issued the offer
     * @param receiverNick The nickname of the receiver
     * @param filename If file is null then we'll show a file-chooser otherwise send the file(s) without ask
     */
    public void sendFiles(IrcEvent caller, String receiverNick, String filename) {
        if ( (filename == null) || (filename.length() == 0) ) {
            chooseAndSendFiles(caller, receiverNick);
        } else {
            sendFilesTo(caller, receiverNick, new File[] { new File(filename) });
        }
    }
    
    private void chooseAndSendFiles(final IrcEvent caller, final String receiverNick) {
        
        IHideListener ihl = new IHideListener() { public void hidden(AbstractShowable sender) {
            if (((FileChooserDialog)sender).isConfirmed() == true) {
                File[] f = ((FileChooserDialog)sender).getChooser().getSelectedFiles();
                if (f != null) {
                    sendFilesTo(caller, receiverNick, f);
                }
            }
        }};
        
        FileChooserDialog.showCustomDialog(
                skin, parent, null, null, null, true,
                null, null, null,
                0,
                ihl
        );
    }
    
    //-------------------------------------------------------------------------------
    //  Private helpers
    //-------------------------------------------------------------------------------
    private void ensureDialog() {
        SkinThreads.runOnSkinThread(new Runnable() { public void run() {
            if (transferDialog == null) {
                FileTransferDialog transDialog = new FileTransferDialog();
                transDialog.getConfig().setSkin(skin);
                //Skinhandler
                SkinHandler handler = new DccDialogSkinHandler();
                transDialog.getConfig().setSkinHandler(handler);
                
                boolean attachToSkin = false;
                if (false == attachToSkin) {
                    //Try to attach to mainframe if possible
                    try {
                        transDialog.getConfig().setOwner(skin.getSkinFrame(0).getFrame());
                    } catch (IllegalStateException x) {
                        //Ignore...
                        ErrorLogger.log(x, ErrorLogger.LogLevel.WARNING);
                    }
                    
                    transferDialog = (KIRCDCCFileTransferDialog) transDialog.create(KIRCDCCFileTransferDialog.class);
                }
                transferDialog.init();
                transferDialog.setFileHelper(new FileHelper(api));
                
                //Set params
                if (dccSettings != null) {
                    transferDialog.setTimeouts(dccSettings.getSendingTimeout(), dccSettings.getReceivingTimeout());
                }
                //Set skin
                handler.apply(transferDialog);
            }
        }});
    }
    
    private void sendFilesTo(final IrcEvent caller, String receiverNick, File[] fileList) {
        try {
            ensureDialog();
            this.queueFileList(caller, receiverNick, fileList, 0);
            
            SkinThreads.runOnSkinThread(new Runnable() { public void run() {
                transferDialog.setVisible(true);
                transferDialog.toFront();
            }});
        } catch (Exception x) {
            ErrorLogger.error("Could not open a dcc file sending to the disered nick");
            ErrorLogger.log(x, ErrorLogger.LogLevel.WARNING);
        }
    }
    
    private void queueFileList(IrcEvent caller, String receiverNick, File[] fileList, int startDepth) throws Exception {
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i] != null) {
                if (fileList[i].exists() == true) {
                    if (fileList[i].isFile() == true) {
                        queueFile(caller, receiverNick, fileList[i], startDepth);
                    } else if (fileList[i].isDirectory() == true) {
                        File[] children = fileList[i].listFiles();
                        if (children != null) {
                            queueFileList(caller, receiverNick, children, startDepth + 1);
                        }
                    }
                }
            }
        }
    }
    
    private void queueFile(final IrcEvent caller, final String receiverNick, File file, final int depth) throws Exception {
        final DCCFileConnection transfer = new DCCFileConnection(
                this.context,
                receiverNick,
                file
        );
        if (caller instanceof IrcConnection)
            transfer.setConnection((IrcConnection)caller);
        transfer.setTimeout(getSendTimeout());
        transfer.setPortRange(getPortRange());
        transfer.getTransfer().addListener(this);
        this.transferManager.addTransfer(transfer, false, false);
        
        SkinThreads.runOnSkinThread(new Runnable() { public void run() {
            transferDialog.addOutgoingTransfer(transfer.getTransfer(), new Object[] { caller, receiverNick, new Integer(depth) });
        }});
        
    }
    
    private static boolean isWithinDir(File baseDir, File target) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException x) {
            return false;
        }
    }
    
    private int getSendTimeout() {
        int ret = 60;
        try {
            String sendTo = dccSettings.getTransferTimeoutText();
            if (sendTo.length() > 0) {
                ret = Integer.parseInt(sendTo);
            } else {
                ret = 0;
            }
            
        } catch (NumberFormatException x) {
            ErrorLogger.warn("IRC - Somehow the send/get/transfer timeout is not a valid number");
        }
        return ret * 1000;
    }
    
    private int[] getPortRange() {
        int[] portRange = new int[]{ 0 };
        if (!dccSettings.isAnyPort()) {
            portRange = PortRangeParser.parse(dccSettings.getPortRange(), 0);
        }
        return portRange;
    }
    
    private int getChatTimeout() {
        int ret = 0;
        try {
            String chatTo = dccSettings.getChatTimeoutText();
            if (chatTo.length() > 0) {
                ret = Integer.parseInt(chatTo);
            } else {
                ret = 0;
            }
        } catch (NumberFormatException x) {
            ErrorLogger.warn("IRC - Somehow the get/chat/transfer timeout is not a valid number");
        }
        return ret * 1000;
    }
    
    //-------------------------------------------------------------------------------
    //  Public methods (mutators)
    //-------------------------------------------------------------------------------
    public void setTransferRules(FileFiltersSettings rules) {
        this.transferRules = rules;
    }
    
    public void setDccSettings(GeneralDccSettings s) {
        this.dccSettings = s;
        if (this.transferDialog != null) {
            this.transferDialog.setTimeouts(dccSettings.getSendingTimeout(), dccSettings.getReceivingTimeout());
        }
    }
    
    //-------------------------------------------------------------------------------
    //  Implementation of DCCChatListener and DCCFileListener
    //-------------------------------------------------------------------------------
    public void waitingIncoming(DCCChat aTransferDCC) {/*Not implemented*/}
    
    public void started(DCCChat aTransferDCC) {/*Not implemented*/}
    
    public void finished(DCCChat t) {
        if (this.dccSettings.isLeaveChatOnFinish()) { t.leave(); }
        if (this.dccSettings.isNotifyOnChatFinish()) { this.context.getNotifier().alert(); }
        t.removeListener(this);
    }
    
    public void failed(DCCTransfer transfer) {
        transfer.removeListener(this);
    }
    
    public void finished(DCCTransfer transfer) {
        if (transfer.isSend() && dccSettings.isNotifyOnSendFinish()) {
            this.context.getNotifier().alert();
        }
        if (transfer.isReceive() && dccSettings.isNotifyOnReceiveFinish()) {
            this.context.getNotifier().alert();
        }
        transfer.removeListener(this);
    }
    
    public void transmitted(Integer transmitted, DCCTransfer transfer) { /* Not implemented */ }
    
    public void started(DCCTransfer transfer) { /* Not implemented */ }
    
    //--------------------------------------------------------------------------------------------
    //  Privates
    //--------------------------------------------------------------------------------------------
    /** Hides the chat request dialog once the timeout has expired. */
    private static class DialogTimeoutThread extends Thread {
        private final TimeoutCallback cb;
        private final int to;
        
        public DialogTimeoutThread(int timeoutMillis, TimeoutCallback callback) {
            super();
            this.setName("IRC DCC Allow dialog time expire thread");
            
            this.to = timeoutMillis;
            this.cb = callback;
        }
        
        @Override
        public void run() {
            try {
                sleep(to);
            } catch (InterruptedException x) {
                //Ignore
                ErrorLogger.log(x, ErrorLogger.LogLevel.WARNING);
            }
            this.cb.onExpired();
        }
        
    }
    
    private static interface TimeoutCallback {
        public void onExpired();
    }
    
}
