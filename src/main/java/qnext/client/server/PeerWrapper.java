package qnext.client.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One message of the client protocol between two peers: its number (see PeerData.dispatchMessage)
 * and its text or object. Given the connection's CryptoSession once its keys are exchanged, the
 * data travel encrypted.
 */
public class PeerWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The protocol version of the sender. */
    public int version = 1;

    private int messageId;
    private String stringData = null;
    private byte[] objectData = null;
    private boolean encrypted = false;

    public PeerWrapper(int messageId) {
        this.messageId = messageId;
    }

    public PeerWrapper(int messageId, String data, CryptoSession session) {
        this.messageId = messageId;
        try {
            if (session != null && session.isReady() && data != null) {
                stringData = session.encryptString(data);
                encrypted = true;
            } else {
                stringData = data;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public PeerWrapper(int messageId, Object data, CryptoSession session) {
        this.messageId = messageId;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(data);
            out.close();
            objectData = bytes.toByteArray();
            if (session != null && session.isReady()) {
                objectData = session.encryptToBytes(objectData);
                encrypted = true;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public int getMessageID() {
        return messageId;
    }

    /** The text, decrypted with the session when it was sent encrypted; null if that fails. */
    public String getStringData(CryptoSession session) {
        if (!encrypted) return stringData;
        try {
            return session.decryptString(stringData);
        } catch (Exception e) {
            return null;
        }
    }

    /** The object, decrypted with the session when it was sent encrypted; null if that fails. */
    public Object getObjectData(CryptoSession session) {
        if (objectData == null) return null;
        try {
            byte[] data = encrypted ? session.decryptToBytes(objectData) : objectData;
            PeerObjectInputStream in = new PeerObjectInputStream(session == null ? null : session.getThread(), new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String toString() {
        return "PeerWrapper " + messageId;
    }
}
