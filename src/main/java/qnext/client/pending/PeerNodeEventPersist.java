package qnext.client.pending;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import qnext.services.peernode.PeerNodePersistListener;

/**
 * Keeps node events across sessions for the listeners registered here. saveEvents collects what
 * each listener wants kept, under its ID; restoreEvents hands stored events back, and events of a
 * listener not yet registered wait until it registers.
 */
public final class PeerNodeEventPersist
{
	private static List listeners = new ArrayList();
	private static Hashtable waiting = new Hashtable();

	private PeerNodeEventPersist()
	{
	}

	public static synchronized void addListener(PeerNodePersistListener listener)
	{
		listeners.add(listener);
		deliver(listener, (NodeEventPersist[]) waiting.remove(listener.getID()));
	}

	/**
	 * @return Each listener's events to store, keyed by listener ID, with the events still waiting
	 *         for their listener.
	 */
	public static synchronized Hashtable saveEvents()
	{
		Hashtable stored = new Hashtable(waiting);
		for (int i = 0; i < listeners.size(); i++)
		{
			PeerNodePersistListener listener = (PeerNodePersistListener) listeners.get(i);
			NodeEventPersist[] events = listener.setEvents();
			if (events != null)
				stored.put(listener.getID(), events);
		}
		return stored;
	}

	/**
	 * @param stored A table made by saveEvents.
	 */
	public static synchronized void restoreEvents(Hashtable stored)
	{
		waiting.putAll(stored);
		for (int i = 0; i < listeners.size(); i++)
		{
			PeerNodePersistListener listener = (PeerNodePersistListener) listeners.get(i);
			deliver(listener, (NodeEventPersist[]) waiting.remove(listener.getID()));
		}
	}

	private static void deliver(PeerNodePersistListener listener, NodeEventPersist[] events)
	{
		for (int i = 0; events != null && i < events.length; i++)
			listener.restoreEvent(events[i]);
	}
}
