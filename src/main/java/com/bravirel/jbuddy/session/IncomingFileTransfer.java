package com.bravirel.jbuddy.session;

import com.bravirel.base.session.file.NativeFileDownload;

import java.io.File;
import java.io.IOException;

/**
 * Extends the capabilities of {@link TransferSession}
 * to downloading a file from a remote peer.
 */
public class IncomingFileTransfer extends TransferSession {

    private NativeFileDownload nativeTransfer2;

    public IncomingFileTransfer(NativeFileDownload nativeTransfer) {
        super(nativeTransfer);
        this.nativeTransfer2 = nativeTransfer;
        nativeTransfer.addListener(new NativeDownloadListener(this, null));
        nativeTransfer.setTargetFile(getCurrentFile());
    }

    /**
     * The local file, either in progress or complete,
     * which is associated with this transfer.
     *
     * @return the current local file.
     */
    public File getCurrentFile() {
        return new File(saveDirectory(), localFileName(nativeTransfer2.getFileName()));
    }

    private static String localFileName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * The address of the user to whom the file is sent.
     *
     * @return the recipient's address.
     */
    public String getRecipient() {
        return nativeTransfer2.getLocalUser();
    }

    /**
     * The address of the user who sends the file.
     *
     * @return the sender's address.
     */
    public String getSender() {
        return nativeTransfer2.getRemoteUser();
    }

    /**
     * Sets the output directory for this transfer.
     *
     * @param directory the directory to contain the incoming file.
     * @throws IOException if an I/O error occurs.
     */
    public void setSaveToDirectory(File directory) throws IOException {
        super.setSaveToDirectory(directory);
        nativeTransfer2.setTargetFile(getCurrentFile());
    }

    /**
     * Accepts this invitation for file transfer.
     * @throws IOException if an I/O error occurs.
     */
    public void accept() throws IOException {
        nativeTransfer2.accept();
    }

    /**
     * Declines this file transfer invitation.
     *
     * @throws IOException if an I/O error occurs.
     */
    public void decline(String reason) throws IOException {
        nativeTransfer2.decline();
    }

    static void signalAccepted(IncomingFileTransfer transfer) {
        transfer.fireAccepted();
    }

    static void signalCancelled(IncomingFileTransfer transfer) {
        transfer.fireCancelled();
    }
}
