package com.bravirel.jbuddy.session;

import com.bravirel.base.session.file.NativeFileUpload;

import java.io.File;
import java.io.IOException;

/**
 * Extends the capabilities of {@link TransferSession}
 * to uploading a file to a remote peer.
 */
public class OutgoingFileTransfer extends TransferSession {

    private NativeFileUpload nativeTransfer3;

    public OutgoingFileTransfer(NativeFileUpload nativeTransfer) {
        super(nativeTransfer);
        this.nativeTransfer3 = nativeTransfer;
        nativeTransfer.addListener(new NativeUploadListener(this, null));
    }

    /**
     * The local file, either in progress or complete,
     * which is associated with this transfer.
     *
     * @return the current local file.
     */
    public File getCurrentFile() {
        return nativeTransfer3.getFile();
    }

    /**
     * The address of the user to whom the file is sent.
     *
     * @return the recipient's address.
     */
    public String getRecipient() {
        return nativeTransfer3.getRemoteUser();
    }

    /**
     * The address of the user who sends the file.
     *
     * @return the sender's address.
     */
    public String getSender() {
        return nativeTransfer3.getLocalUser();
    }

    /**
     * Cancels this invitation for a file transfer.
     *
     * @param reason the reason for this cancellation.
     */
    public void cancel(String reason) throws IOException {
        nativeTransfer3.close();
    }

    /**
     * Sends an invitation for a file transfer to a remote peer.
     *
     * @throws IOException if an I/O error occurs.
     */
    public void invite() throws IOException {
        nativeTransfer3.sendInvitation();
    }

    static void signalInvited(OutgoingFileTransfer transfer) {
        transfer.fireInvited();
    }

    static void signalDeclined(OutgoingFileTransfer transfer, String reason) {
        transfer.fireDeclined(reason);
    }

    static void signalAccepted(OutgoingFileTransfer transfer) {
        transfer.fireAccepted();
    }
}
