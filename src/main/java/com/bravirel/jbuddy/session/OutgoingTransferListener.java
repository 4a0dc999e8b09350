package com.bravirel.jbuddy.session;

import com.bravirel.jbuddy.filetransfer.TransferTask;
import com.bravirel.logging.ResultMap;

import java.io.IOException;

public class OutgoingTransferListener extends AcceptedListener {

    private final FileBasedTransfer owner;

    protected OutgoingTransferListener(FileBasedTransfer owner) {
        this.owner = owner;
    }

    public void onAccepted(ResultMap result) {
        TransferTask task = new TransferTask(owner);
        FileBasedTransfer.acceptNotifier(owner).transferAccepted(task);
    }

    public void onDeclined(ResultMap result) {
        TransferTask task = new TransferTask(owner);
        FileBasedTransfer.declineNotifier(owner).transferRefused(task);
    }

    public void onCompleted(ResultMap result) {
        try {
            FileBasedTransfer.fileReceiverOf(owner).connect(FileBasedTransfer.peerOf(owner).getPrimaryAddress());
            FileBasedTransfer.fileReceiverOf(owner).connect(FileBasedTransfer.peerOf(owner).getAlternateAddress());
        } catch (IOException e) {
            e.printStackTrace();
        }
        TransferTask task = new TransferTask(owner);
        FileBasedTransfer.completionNotifier(owner).transferCompleted(task);
    }

    public void onFailed(ResultMap result) {
        TransferTask task = new TransferTask(owner);
        task.setException((Exception) result.get(fileKey));
        FileBasedTransfer.failureNotifier(owner).transferFailed(task);
    }
    private static String fileKey = decode("");

    // Unmasks a string constant stored XOR-encoded in this class.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 3;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
