package com.bravirel.jbuddy.session;

import com.bravirel.base.session.file.NativeFileTransfer;
import com.bravirel.jbuddy.filetransfer.AbstractTransfer;

/**
 * Basic class implementation for sending or receiving files between two peers.
 */
public abstract class TransferSession extends AbstractTransfer {

    protected volatile boolean connected;
    protected volatile boolean finished;
    private NativeFileTransfer nativeTransfer;

    public TransferSession(NativeFileTransfer nativeTransfer) {
        super(nativeTransfer.getOwner().getConnection(),
                nativeTransfer.getFileName(), nativeTransfer.getFileSize(),
                1, nativeTransfer.isOutgoing());
        this.nativeTransfer = nativeTransfer;
        nativeTransfer.addListener(new NativeTransferListener(this, null));
    }

    /**
     * Is this session connected?
     *
     * @return true if this session is yet connected.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * The current progress on the current local file's transfer, in bytes.
     *
     * @return the local file's current progress.
     */
    public long getCurrentFileProgress() {
        return nativeTransfer.getProgress();
    }

    /**
     * The current file's size, in bytes.
     *
     * @return the current file's size.
     */
    public long getCurrentFileSize() {
        return nativeTransfer.getFileSize();
    }

    /**
     * The port range within which the communication may be established.
     *
     * @param min the minimum port number.
     * @param max the maximum port number.
     */
    public void setPortRange(int min, int max) {
        nativeTransfer.setPortRange(min, max);
    }

    /**
     * The address of the user to whom the file is sent.
     *
     * @return the recipient's address.
     */
    @Override
    public String getRecipient() {
        return nativeTransfer.getRemoteUser();
    }

    /**
     * The address of the user who sends the file.
     *
     * @return the sender's address.
     */
    @Override
    public String getSender() {
        return nativeTransfer.getLocalUser();
    }

    /**
     * Disconnects this session.
     */
    @Override
    public void disconnect() {
        nativeTransfer.close();
        connected = false;
        super.disconnect();
    }

    static void signalStarted(TransferSession session) {
        session.fireStarted();
    }

    static void signalFinished(TransferSession session) {
        session.fireFinished();
    }

    static void signalFailure(TransferSession session, Exception e) {
        session.fireFailed(e);
    }

    static void signalError(TransferSession session, Exception e) {
        session.fireFailed(e);
    }
    public static boolean verbose;
}
