package qnext.services.peernode;

import qnext.client.pending.NodeEventPersist;

/**
 * Keeps node events across sessions: on saving it gives the events to store, on loading it takes
 * them back one by one. Registered with PeerNodeEventPersist.addListener.
 */
public interface PeerNodePersistListener
{
    /**
     * @return The key the listener's events are stored under.
     */
    public String getID();

    /**
     * @return The events to store now.
     */
    public NodeEventPersist[] setEvents();

    public void restoreEvent(NodeEventPersist event);
}
