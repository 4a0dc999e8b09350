package qnext.peernode.message;

import java.io.Serializable;

/**
 * An instant message as it travels between peers: a MessageWrapper, serialized, compressed and
 * encrypted for the link (see InternalMessageHandler.encodeTransfer).
 */
public class TransferTransport implements Serializable {
    public byte[] data;

    public TransferTransport(byte[] data) {
        this.data = data;
    }
}
