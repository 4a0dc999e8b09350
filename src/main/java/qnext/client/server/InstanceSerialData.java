package qnext.client.server;

import java.io.Serializable;

/** One record of the instance data file: a cookie, serialized. */
public class InstanceSerialData implements Serializable {
    private static final long serialVersionUID = 1L;

    public byte[] data;

    public InstanceSerialData(byte[] data) {
        this.data = data;
    }
}
