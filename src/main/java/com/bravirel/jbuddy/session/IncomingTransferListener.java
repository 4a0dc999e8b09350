package com.bravirel.jbuddy.session;

import com.bravirel.jbuddy.filetransfer.TransferTask;
import com.bravirel.logging.ResultMap;

import java.io.IOException;

public class IncomingTransferListener extends AcceptedListener {

    private final DirectTransfer owner;

    protected IncomingTransferListener(DirectTransfer owner) {
        this.owner = owner;
    }

    public void onAccepted(ResultMap result) {
        TransferTask task = new TransferTask(owner);
        DirectTransfer.acceptNotifier(owner).transferAccepted(task);
    }

    public void onDeclined(ResultMap result) {
        TransferTask task = new TransferTask(owner);
        DirectTransfer.declineNotifier(owner).transferDeclined(task);
    }

    public void onCompleted(ResultMap result) {
        try {
            DirectTransfer.fileSenderOf(owner).connect(DirectTransfer.peerOf(owner).getPrimaryAddress());
            DirectTransfer.fileSenderOf(owner).connect(DirectTransfer.peerOf(owner).getAlternateAddress());
        } catch (IOException e) {
            e.printStackTrace();
        }
        TransferTask task = new TransferTask(owner);
        DirectTransfer.completionNotifier(owner).transferCompleted(task);
    }

    public void onFailed(ResultMap result) {
        TransferTask task = new TransferTask(owner);
        task.setException((Exception) result.get(fileKey));
        DirectTransfer.failureNotifier(owner).transferFailed(task);
    }
    private static String fileKey = decode("");

    // Unmasks a string constant stored XOR-encoded in this class.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 102;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
