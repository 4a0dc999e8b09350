/*
 * Checks that PeerNodeEventPersist hands stored events to the listener registered under the same
 * ID. Events whose ID has no listener are held until one registers. A Listener records each event
 * it is given and returns a fixed array as its events to save.
 */
package qnext.client.pending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import qnext.services.peernode.PeerNodePersistListener;

public class PeerNodeEventPersistTest
{
	/**
	 * Keeps restored events in arrival order and offers kept as its own events when saving.
	 */
	static class Listener implements PeerNodePersistListener
	{
		List restored = new ArrayList();
		NodeEventPersist[] kept;
		String id;

		Listener(String id, NodeEventPersist[] kept)
		{
			this.id = id;
			this.kept = kept;
		}

		public String getID()
		{
			return id;
		}

		public NodeEventPersist[] setEvents()
		{
			return kept;
		}

		public void restoreEvent(NodeEventPersist event)
		{
			restored.add(event);
		}
	}

	@Test
	public void storedEventsWaitForTheirListenerAndAreKeptMeanwhile()
	{
		NodeEventPersist message = new NodeEventPersist("aim:bob", "Instant Message", "hello");
		NodeEventPersist transfer = new NodeEventPersist("aim:ann", "File Transfer", "file");
		Hashtable stored = new Hashtable();
		stored.put("persist.test.late", new NodeEventPersist[] {message});
		stored.put("persist.test.present", new NodeEventPersist[] {transfer});
		Listener present = new Listener("persist.test.present", new NodeEventPersist[0]);
		PeerNodeEventPersist.addListener(present);

		// transfer goes to the present listener at once; message has no listener yet.
		PeerNodeEventPersist.restoreEvents(stored);

		assertEquals(1, present.restored.size());
		assertSame(transfer, present.restored.get(0));
		// Not yet registered: its events are stored again as they came.
		assertSame(message, ((NodeEventPersist[]) PeerNodeEventPersist.saveEvents().get("persist.test.late"))[0]);

		Listener late = new Listener("persist.test.late", new NodeEventPersist[] {transfer});
		// Registering the late listener delivers the message held for its ID.
		PeerNodeEventPersist.addListener(late);

		assertEquals(1, late.restored.size());
		assertSame(message, late.restored.get(0));
		// After registration, saving takes the listener's own events instead of the held message.
		assertSame(transfer, ((NodeEventPersist[]) PeerNodeEventPersist.saveEvents().get("persist.test.late"))[0]);
	}
}
