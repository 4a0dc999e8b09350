/*
 * Synchronized, serializable list of message wrappers capped at InstantMessageWindow.MAX_ENTRIES,
 * where each add past the cap drops the oldest entries.
 */
package qnext.peernode.message;

import java.io.Serializable;
import java.util.ArrayList;

public final class History implements Serializable {
    protected ArrayList list = new ArrayList();
    
    public synchronized void add(MessageWrapper wrapper) {
        list.add(wrapper);
        // Removes from the front, so with a cap of 3, adding a fourth message drops the first one
        // added.
        while (list.size() > InstantMessageWindow.MAX_ENTRIES) {
            list.remove(0);
        }
    }
    
    public synchronized MessageWrapper get(int index) {
        return (MessageWrapper) list.get(index);
    }
    
    public synchronized int size() {
        return list.size();
    }
}
