package com.bravirel.jbuddy.session;

import com.bravirel.base.transfer.socket.SocketTransfer;
import com.bravirel.jbuddy.filetransfer.AbstractTransfer;
import com.bravirel.jbuddy.filetransfer.TransferNotifier;

import java.io.File;
import java.io.IOException;

/**
 * Wraps the receiving of a single file between two peers.
 */
public class DirectTransfer extends AbstractTransfer {

    private Peer peer;
    private SocketTransfer fileSender;

    /**
     * Constructs an instance of this class holding
     * the peer data exchanged within the session connection.
     * <p/>
     * The {@link #getNativeTransfer()} method
     * returns the underlying transfer object.
     *
     * @param connection the parent connection for this transfer.
     * @param peer       the peer of this transfer.
     * @throws IOException if an I/O error occurs.
     */
    public DirectTransfer(ProtocolConnection connection, Peer peer) throws IOException {
        super(connection, peer.getFileName(), peer.getFileSize(), 1, false);
        this.peer = peer;
        peer.setListener(new IncomingTransferListener(this));
        fileSender = new SocketTransfer(peer.getRemoteUser(), localFileName(peer.getFileName()));
        fileSender.addListener(new TransferHandler(this));
        fileSender.setDirectory(saveDirectory());
    }

    /**
     * Accepts this invitation for file transfer.
     * @throws IOException if an I/O error occurs.
     */
    public void accept() throws IOException {
        peer.accept();
    }

    /**
     * Declines this invitation for file transfer.
     *
     * @throws IOException if an I/O error occurs.
     */
    public void decline(String reason) throws IOException {
        peer.decline(declineKey);
    }

    /**
     * Closes this session.
     */
    @Override
    public void disconnect() {
        fileSender.close();
        super.disconnect();
    }

    /**
     * Provides the local file of this session.
     *
     * @return the local file.
     */
    public File getCurrentFile() {
        return fileSender.getFile();
    }

    /**
     * Provides the number of bytes transferred so far.
     *
     * @return the progress to date.
     */
    public long getCurrentFileProgress() {
        return fileSender.getProgress();
    }

    /**
     * Provides the size in bytes of the transferred file.
     *
     * @return the file size.
     */
    public long getCurrentFileSize() {
        return fileSender.getSize();
    }

    /**
     * Indicates whether this session is connected.
     *
     * @return true if this session is connected at the moment of invocation,
     * false otherwise.
     */
    public boolean isConnected() {
        return fileSender.isConnected();
    }

    /**
     * The underlying transfer object of this session.
     *
     * @return the main internal transfer object.
     */
    public SocketTransfer getNativeTransfer() {
        return fileSender;
    }

    public String getRecipient() {
        return getConnection().getName();
    }

    public String getSender() {
        return peer.getSender();
    }

    public void setPortRange(int startFrom, int endAt) {
        peer.setPortRange(startFrom, endAt);
    }

    public void setSaveToDirectory(File directory) throws IOException {
        super.setSaveToDirectory(directory);
        fileSender.setDirectory(directory);
    }

    static TransferNotifier acceptNotifier(DirectTransfer transfer) {
        return transfer.notifier;
    }

    static TransferNotifier declineNotifier(DirectTransfer transfer) {
        return transfer.notifier;
    }

    static Peer peerOf(DirectTransfer transfer) {
        return transfer.peer;
    }

    static SocketTransfer fileSenderOf(DirectTransfer transfer) {
        return transfer.fileSender;
    }

    static TransferNotifier completionNotifier(DirectTransfer transfer) {
        return transfer.notifier;
    }

    static TransferNotifier failureNotifier(DirectTransfer transfer) {
        return transfer.notifier;
    }

    static TransferNotifier connectNotifier(DirectTransfer transfer) {
        return transfer.notifier;
    }

    static TransferNotifier progressNotifier(DirectTransfer transfer) {
        return transfer.notifier;
    }

    static TransferNotifier finishNotifier(DirectTransfer transfer) {
        return transfer.notifier;
    }

    private static String localFileName(String name) {
        return name == null ? null : new File(name).getName();
    }
    private static String declineKey = decode("");

    // Unmasks a string constant stored XOR-encoded in this class.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 97;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
