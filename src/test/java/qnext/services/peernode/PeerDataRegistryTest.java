/*
 * Checks the static registry that maps data classes to the callback that parses them. A lookup by
 * class returns the callback of the first entry listing that class, and a class that was never
 * listed, including Object, returns null. A lookup by class name returns the class loader of the
 * registered class.
 */
package qnext.services.peernode;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import qnext.services.api.BroadcastNode;

public class PeerDataRegistryTest
{
	/**
	 * Empty classes that serve only as registry keys; the Callback type itself is also listed as a
	 * data class in one entry.
	 */
	static class Transport
	{
	}

	static class Status
	{
	}

	static class Unregistered
	{
	}

	static class Callback implements PeerDataCallback
	{
		public boolean parseData(BroadcastNode node, Object data)
		{
			return true;
		}
	}

	@Test
	public void routesEachObjectByItsClassToTheCallbackThatRegisteredIt()
	{
		Callback transfer = new Callback();
		Callback message = new Callback();
		Callback late = new Callback();
		PeerDataRegistry.addPeerDataRegistryEntry(new PeerDataRegistryEntry(transfer, new Class[] {Transport.class}));
		PeerDataRegistry.addPeerDataRegistryEntry(new PeerDataRegistryEntry(message, new Class[] {Callback.class, Status.class}));
		// Registers Transport a second time; the assertions expect the earlier entry to keep it.
		PeerDataRegistry.addPeerDataRegistryEntry(new PeerDataRegistryEntry(late, new Class[] {Transport.class}));

		assertSame(transfer, PeerDataRegistry.findPeerDataRegistryEntry(new Transport().getClass()));
		assertSame(message, PeerDataRegistry.findPeerDataRegistryEntry(new Status().getClass()));
		assertNull(PeerDataRegistry.findPeerDataRegistryEntry(Unregistered.class));
		assertNull(PeerDataRegistry.findPeerDataRegistryEntry(Object.class));

		// A peer stream loads a registered class through the loader of the class registered.
		assertSame(Status.class.getClassLoader(), PeerDataRegistry.findPeerDataRegistryEntry(Status.class.getName()));
		assertNull(PeerDataRegistry.findPeerDataRegistryEntry(Unregistered.class.getName()));
	}
}
