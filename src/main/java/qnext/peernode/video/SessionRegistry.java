/*
 * Keeps QueuedSourceStreams in a Hashtable keyed by boxed int ids; getSession returns null for an
 * id that was never put.
 */
package qnext.peernode.video;

import java.util.Hashtable;

import qnext.peernode.video.stream.QueuedSourceStream;

public class SessionRegistry {
    private Hashtable sessions = new Hashtable();

    protected void putSession(int id, QueuedSourceStream data) {
        sessions.put(new Integer(id), data);
    }

    protected QueuedSourceStream getSession(int id) {
        return (QueuedSourceStream) sessions.get(new Integer(id));
    }
}
