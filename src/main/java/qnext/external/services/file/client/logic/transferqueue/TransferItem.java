/*
 * Tracks one queued transfer: its pair info, a bitmask of lifecycle flags, and the listeners that
 * receive its events. The queue updates the item through the setters, and getState folds the flags
 * into one numeric code by a fixed precedence. Each notify method fans an event out to every
 * listener while holding the item's lock. The local file is found by resolving the pair's local
 * tag path through a FileTransfer under a given id. Once finish has run, the listener list is
 * empty and later notifications reach no one.
 */
package qnext.external.services.file.client.logic.transferqueue;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;

import qnext.external.services.util.log.Logger;
import qnext.external.services.file.client.logic.TransferListener;
import qnext.external.services.file.common.net.ClientConnection;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.io.FileTransfer;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

public class TransferItem implements Disposable {

    /**
     * Sentinels used only inside getCommonState: no listeners, and listeners that disagree.
     */
    private static final int NO_RESULT = -1;
    private static final int MIXED_RESULT = -2;
    /**
     * Each flag is a distinct bit, so any combination can be set at once.
     */
    private static final int FLAG_STARTED = 1;
    private static final int FLAG_CANCELLED = 1 << 1;
    private static final int FLAG_PAUSED = 1 << 2;
    private static final int FLAG_FAILED = 1 << 3;
    private static final int FLAG_SKIPPED = 1 << 4;
    private static final int FLAG_COMPLETED = 1 << 5;

    private Long id;

    private KFSPersistentPairInfo pairInfo;

    private KBitmaskInt flags;

    /**
     * Untyped list; every loop casts each element to TransferListener, so anything added must
     * implement it.
     */
    private LinkedList listeners;

    /**
     * Upload size read once from disk; 0 means not yet read, so an empty or missing file is
     * checked again on each call.
     */
    private long cachedLength;



    TransferItem(Long id, PersistentFile remote, boolean download, KPath srcPath, KPath destPath
            , TransferListener listener) {
        this.initialize(id, remote, download, srcPath, destPath);
        // The constructor's listener is added without the duplicate check that addListener
        // applies.
        this.listeners.add(listener);
    }



    TransferItem(TransferItem src, SystemPath srcPath, VirtualPath2 destPath) {
        // Keeps the id and remote file but starts with fresh flags and no listeners.
        this.initialize(src.getId(), src.getRemoteFile(), src.isDownload(), srcPath, destPath);
    }



    TransferItem(Long id, TransferItem src, KPath srcPath, KPath destPath) {
        this.initialize(id, src.getRemoteFile(), src.isDownload(), srcPath, destPath);
        // Copies the listener references, so both items notify the same listener objects.
        listeners.addAll(src.listeners);
    }



    TransferItem(Long id, Serializable importData, TransferListener listener) {
        if (importData == null) {
            throw new NullPointerException("Never initialize with null import data");
        }
        // Any import data that is not a KFSPersistentPairInfo fails here with a
        // ClassCastException.
        pairInfo = (KFSPersistentPairInfo) importData;
        this.id = id;
        flags = new KBitmaskInt();
        listeners = new LinkedList();
        listeners.add(listener);
    }



    /**
     * New flags are all clear, so getState returns 6 until a flag is set.
     */
    private void initialize(Long id, PersistentFile remote, boolean download, KPath srcPath, KPath destPath) {
        this.id = id;
        pairInfo = new KFSPersistentPairInfo(remote, download, srcPath, destPath);
        flags = new KBitmaskInt();
        listeners = new LinkedList();
    }



    public static SystemPath resolveTagPath(KFSPersistentPairInfo pairInfo, FileTransfer apiObj, int idReplace) {
        SystemPath ret = null;
        // The local end is the destination for a download and the source for an upload; hasTagPath
        // picks the same side.
        if (pairInfo.isDownload()) {
            ret = apiObj.findSystemPath(idReplace, pairInfo.getDestTagFullName());
        } else {
            ret = apiObj.findSystemPath(idReplace, pairInfo.getSrcTagFullName());
        }

        return ret;
    }



    public static boolean hasTagPath(KFSPersistentPairInfo pairInfo, FileTransfer apiObj, int idReplace) {
        boolean ret = false;
        if (pairInfo.isDownload()) {
            ret = apiObj.exists(idReplace, pairInfo.getDestTagFullName());
        } else {
            ret = apiObj.exists(idReplace, pairInfo.getSrcTagFullName());
        }

        return ret;
    }



    synchronized void addListener(ClientConnection connection) {
        // Duplicates are detected with equals, so the same connection is stored at most once.
        if (!listeners.contains(connection)) {
            listeners.add(connection);
        }
    }



    synchronized int getCommonState() {
        // Example: listener states 5 and 5 give 5; states 5 and 4 give MIXED_RESULT and then 1; an
        // empty list gives 1. Once mixed, the value stays mixed unless a listener reports -2.
        int commonState = NO_RESULT;
        if (listeners.size() > 0) {
            commonState = ((TransferListener) listeners.getFirst()).getState();
            for (TransferListener l : (LinkedList<TransferListener>) listeners) {
                if (commonState != l.getState()) {
                    commonState = MIXED_RESULT;
                }
            }
        }
        // no listeners or differing listener states fall back to state 1
        if ((commonState == NO_RESULT) || (commonState == MIXED_RESULT)) {
            commonState = 1;
        }
        return commonState;
    }



    synchronized void notifyPriority(int newPriority) {
        for (TransferListener l : (LinkedList<TransferListener>) listeners) {
            l.setState(newPriority);
        }
    }



    synchronized void notifySrcPath(SystemPath srcPath) {
        for (TransferListener l : (LinkedList<TransferListener>) listeners) {
            l.onFileStarted(srcPath, pairInfo.isDownload());
        }
    }



    synchronized void finish(FileTransfer apiObj, int idReplace) {
        // Completion is announced only when the local path resolves, but the listeners are cleared
        // either way.
        if (hasTagPathFor(apiObj, idReplace)) {
            this.notifyCompleted(getTagPath(apiObj, idReplace));
        }
        listeners.clear();
    }



    private synchronized void notifyCompleted(SystemPath destPath) {
        for (TransferListener l : (LinkedList<TransferListener>) listeners) {
            l.onFileFinished(destPath, pairInfo.isDownload());
        }
    }



    synchronized void removeIfPresent(FileTransfer apiObj, int idReplace) {
        // Listeners are told through onFileCompleted, and only when the local path resolves; the
        // list is left intact.
        if (hasTagPathFor(apiObj, idReplace)) {
            this.notifyRemoved(this.getTagPath(apiObj, idReplace));
        }
    }



    synchronized void notifyRemoved(SystemPath path) {
        for (TransferListener l : (LinkedList<TransferListener>) listeners) {
            l.onFileCompleted(path, pairInfo.isDownload());
        }
    }



    /**
     * Unsynchronized read, so the answer can be stale while another thread changes the list.
     */
    boolean isSingleListener() {
        return listeners.size() == 1;
    }



    synchronized void notifyStatus(KMessageStatus status) {
        for (TransferListener l : (LinkedList<TransferListener>) listeners) {
            l.handleStatus(status);
        }
    }



    Long getId() {
        return id;
    }



    PersistentFile getRemoteFile() {
        return pairInfo.getRemotePersistentFile();
    }



    synchronized void setRemoteFile(PersistentFile remoteFile) {
        pairInfo.setRemotePersistentFile(remoteFile);
    }



    boolean isDownload() {
        return pairInfo.isDownload();
    }



    KPath getSrcTagFullName() {
        return pairInfo.getSrcTagFullName();
    }



    KPath getDestTagFullName() {
        return pairInfo.getDestTagFullName();
    }



    long getSize(FileTransfer apiObj, int upId) {
        long length = -1;
        // Example: a download with no remote file gives -1; an upload whose local path does not
        // resolve returns the cache, which is 0 until a read succeeds; a resolvable upload of 2048
        // bytes reads the file once and then returns 2048 from the cache.
        if (pairInfo.isDownload()) {
            PersistentFile remoteFile = pairInfo.getRemotePersistentFile();
            length = (remoteFile != null) ? remoteFile.length() : -1;
        } else if (!hasTagPathFor(apiObj, upId)) {
            length = cachedLength;
        } else if (0 == cachedLength) {
            SystemPath path = getTagPath(apiObj, upId);
            File file = path.getFile();
            if (file.exists()) {
                length = cachedLength = path.getFile().length();
            } else {
                cachedLength = 0;
                length = 0;
                Logger.log("File doesn't exist " + file.getAbsolutePath(), Logger.LogLevel.WARNING, false);
            }
        } else {
            length = cachedLength;
        }
        return length;
    }



    void resetFlags() {
        // Sets started and clears paused but leaves cancelled, failed, completed and skipped set,
        // and those outrank started in getState.
        flags.setBit(true, FLAG_STARTED);
        flags.setBit(false, FLAG_PAUSED);
    }



    boolean isStarted() {
        return flags.isBitSet(FLAG_STARTED);
    }



    void setCancelled() {
        flags.setBit(true, FLAG_CANCELLED);
    }



    public boolean isCancelled() {
        return flags.isBitSet(FLAG_CANCELLED);
    }



    void setFailed() {
        flags.setBit(true, FLAG_FAILED);
    }



    public boolean isFailed() {
        return flags.isBitSet(FLAG_FAILED);
    }



    void setCompleted() {
        flags.setBit(true, FLAG_COMPLETED);
    }



    public boolean isCompleted() {
        return flags.isBitSet(FLAG_COMPLETED);
    }



    void setSkipped() {
        flags.setBit(true, FLAG_SKIPPED);
    }



    public boolean isSkipped() {
        return flags.isBitSet(FLAG_SKIPPED);
    }



    void setPaused(boolean paused) {
        flags.setBit(paused, FLAG_PAUSED);
    }



    public boolean isPaused() {
        return flags.isBitSet(FLAG_PAUSED);
    }



    // state codes as used by the transfer listeners and the GUI transfer info
    public int getState() {
        // Checks run in precedence order: a cancelled item that is also completed reports -101,
        // and a started download with no other flag reports 5.
        int state = 6;
        if (isCancelled()) {
            state = -101;
        } else if (isPaused()) {
            state = 12;
        } else if (isFailed()) {
            state = -102;
        } else if (isCompleted()) {
            state = 11;
        } else if (isSkipped()) {
            state = 10;
        } else if (isStarted()) {
            state = isDownload() ? 5 : 4;
        } else {
            state = 6;
        }
        return state;
    }



    KFSPersistentPairInfo createPairInfo(FileTransfer apiObj, int upId) {
        // The new pair's source is the resolved local path and its destination the remote path
        // from createTagPath, whatever the direction; the direction flag is copied unchanged.
        return new KFSPersistentPairInfo(pairInfo.getRemotePersistentFile(), pairInfo.isDownload(), getTagPath(apiObj,
                upId), this.createTagPath());
    }



    SystemPath getTagPath(FileTransfer apiObj, int upId) {
        return resolveTagPath(pairInfo, apiObj, upId);
    }



    boolean hasTagPathFor(FileTransfer apiObj, int upId) {
        return hasTagPath(pairInfo, apiObj, upId);
    }



    VirtualPath2 createTagPath() {
        VirtualPath2 path;
        // Uses the remote end of the pair, the opposite side from resolveTagPath, passing "%%" to
        // VirtualPath2.create.
        if (pairInfo.isDownload()) {
            path = VirtualPath2.create(pairInfo.getSrcTagFullName(), "%%");
        } else {
            path = VirtualPath2.create(pairInfo.getDestTagFullName(), "%%");
        }
        return path;
    }



    public KFSPersistentPairInfo getPairInfo() {
        return pairInfo;
    }



    /**
     * Has no body, so this item releases nothing through this call.
     */
    public void onEmpty() {
    }
}
