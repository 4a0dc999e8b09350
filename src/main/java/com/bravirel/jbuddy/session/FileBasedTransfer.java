package com.bravirel.jbuddy.session;

import com.bravirel.base.transfer.socket.SocketFileTransfer;
import com.bravirel.jbuddy.filetransfer.AbstractTransfer;
import com.bravirel.jbuddy.filetransfer.TransferNotifier;

import java.io.File;
import java.io.IOException;

/**
 * Wraps the sending of a single file between two peers.
 */
public class FileBasedTransfer extends AbstractTransfer {

    private Peer peer;
    private SocketFileTransfer fileReceiver;

    /**
     * Constructs an instance of this class holding
     * the peer data exchanged within the session connection.
     *
     * @param connection the parent connection for this transfer.
     * @param peer       the peer to whom the file is to be delivered.
     * @param fileToSend the local file to be sent to the receiver.
     * @throws IOException if an I/O error occurs.
     */
    public FileBasedTransfer(ProtocolConnection connection, Peer peer,
                             File fileToSend) throws IOException {
        super(connection, peer.getFileName(), peer.getFileSize(), 1, true);
        this.peer = peer;
        fileReceiver = new SocketFileTransfer(peer.getRemoteUser(), fileToSend);
        fileReceiver.addListener(new SessionHandler(this));
        peer.setListener(new OutgoingTransferListener(this));
    }

    /**
     * Cancels this invitation for a file transfer.
     *
     * @param message an optional comment further explaining the reason for
     *                the cancellation.
     * @throws IOException if an I/O error occurs.
     */
    public void cancel(String message) throws IOException {
        peer.cancel();
    }

    /**
     * Terminates this session; drops any existing connection to a remote peer.
     *
     * @see #cancel(String)
     */
    @Override
    public void disconnect() {
        fileReceiver.close();
        super.disconnect();
    }

    /**
     * The File specified as the argument for this session.
     *
     * @return the outgoing file.
     */
    public File getCurrentFile() {
        return fileReceiver.getFile();
    }

    /**
     * Provides the number of bytes of the argument file
     * transferred so far.
     *
     * @return the progress to date.
     */
    public long getCurrentFileProgress() {
        return fileReceiver.getProgress();
    }

    /**
     * Provides the length in bytes of the argument file.
     *
     * @return the file's length.
     */
    public long getCurrentFileSize() {
        return fileReceiver.getFile().length();
    }

    public String getRecipient() {
        return peer.getRemoteUser();
    }

    public SocketFileTransfer getNativeTransfer() {
        return fileReceiver;
    }

    public String getSender() {
        return getConnection().getName();
    }

    public boolean isConnected() {
        return fileReceiver.isConnected();
    }

    public void invite() throws IOException {
        peer.invite();
    }

    public void setPortRange(int startFrom, int endAt) {
        peer.setPortRange(startFrom, endAt);
    }

    static TransferNotifier acceptNotifier(FileBasedTransfer transfer) {
        return transfer.notifier;
    }

    static TransferNotifier declineNotifier(FileBasedTransfer transfer) {
        return transfer.notifier;
    }

    static Peer peerOf(FileBasedTransfer transfer) {
        return transfer.peer;
    }

    static SocketFileTransfer fileReceiverOf(FileBasedTransfer transfer) {
        return transfer.fileReceiver;
    }

    static TransferNotifier completionNotifier(FileBasedTransfer transfer) {
        return transfer.notifier;
    }

    static TransferNotifier failureNotifier(FileBasedTransfer transfer) {
        return transfer.notifier;
    }

    static TransferNotifier connectNotifier(FileBasedTransfer transfer) {
        return transfer.notifier;
    }

    static TransferNotifier progressNotifier(FileBasedTransfer transfer) {
        return transfer.notifier;
    }

    static TransferNotifier finishNotifier(FileBasedTransfer transfer) {
        return transfer.notifier;
    }
}
