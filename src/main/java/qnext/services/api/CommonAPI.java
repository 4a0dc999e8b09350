/*
 * Adds the zone that owns the service to BaseAPI. setParent must be called before getZoneName,
 * which dereferences it. The buffer-size calls forward to the given BroadcastNode, and content
 * search forwards to ContentSearch.
 */
package qnext.services.api;

import qnext.client.search.ContentSearch;
import qnext.client.user.Zone;

/**
 * This class provides additional common methods for both server and client side
 * parts.
 *
 *
 */
public class CommonAPI extends BaseAPI {
    protected Zone parent = null;

    public final void setParent(Zone parent) {
        this.parent = parent;
    }

    /**
     * Locks this API instance and throws if no parent has been set.
     */
    public synchronized String getZoneName() {
        return parent.getZoneName();
    }

    public boolean setSendBufferSize(BroadcastNode uid, int bytes) {
        return uid.setSendBufferSize(bytes);
    }

    public boolean setReceiveBufferSize(BroadcastNode uid, int bytes) {
        return uid.setReceiveBufferSize(bytes);
    }

    public Object[] performContentSearch(String key, String value) {
        return ContentSearch.search(key, value);
    }
}
