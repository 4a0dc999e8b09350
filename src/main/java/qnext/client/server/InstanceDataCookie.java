package qnext.client.server;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A value that a service keeps for the account between sessions (InstanceDataMonitor). A cookie
 * that expires by itself is dropped when it has not been used for 30 days.
 */
public class InstanceDataCookie implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final long EXPIRY_MS = 30L * 24 * 60 * 60 * 1000;

    public String tag;
    public Object data;
    private boolean autoExpire;
    private long accessed = System.currentTimeMillis();

    public InstanceDataCookie(String tag, Object data, boolean autoExpire) {
        this.tag = tag;
        this.data = data;
        this.autoExpire = autoExpire;
    }

    public void setAccessed() {
        accessed = System.currentTimeMillis();
    }

    public boolean isExpired() {
        return autoExpire && System.currentTimeMillis() - accessed > EXPIRY_MS;
    }

    /** This cookie serialized with the given object (the data's proxy, if it has one) as data. */
    public InstanceSerialData createSerialData(Object proxy) {
        Object kept = data;
        try {
            if (proxy != null) data = proxy;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return new InstanceSerialData(bytes.toByteArray());
        } catch (Exception e) {
            return null;
        } finally {
            data = kept;
        }
    }
}
